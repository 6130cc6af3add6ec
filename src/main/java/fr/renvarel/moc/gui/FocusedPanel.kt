package fr.renvarel.moc.gui

/** Which panel currently holds keyboard focus. */
enum class FocusedPanel { Changes, Draft, Ignores }

package fr.renvarel.moc.gui

/** Which panel currently holds keyboard focus. */
enum class FocusedPanel { Changes, Draft, Ignores }

/** The recomposition editor's panels are the New Patch tab's. */
typealias RecompFocusedPanel = FocusedPanel

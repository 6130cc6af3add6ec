/*
 * Lists the app's two tabs, each with the label text shown for it.
 */
package fr.renvarel.moc.gui

enum class AppTab(val label: String) {
    NewPatch("New Patch"),
    Patches("Patches"),
}

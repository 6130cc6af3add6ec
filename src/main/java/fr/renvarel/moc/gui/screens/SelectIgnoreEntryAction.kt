package fr.renvarel.moc.gui.screens

import fr.renvarel.moc.gui.Editor

/** Selects the ignore row at [i]. */
class SelectIgnoreEntryAction(
    private val state: Editor,
    private val i: Int,
) : () -> Unit {
    /** Invokes the captured action. */
    override fun invoke() { state.ignoreIndex = i }
}

package fr.renvarel.moc.gui.screens

import fr.renvarel.moc.gui.Editor

/** Screen helper for Select ignore entry action. */
class SelectIgnoreEntryAction(
    private val state: Editor,
    private val i: Int,
) : () -> Unit {
    /** Invokes the captured action. */
    override fun invoke() { state.ignoreIndex = i }
}

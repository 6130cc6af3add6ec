package fr.renvarel.moc.gui.screens

import fr.renvarel.moc.gui.Editor

/** Removes the ignore row at [i]. */
class RemoveIgnoreEntryAction(
    private val state: Editor,
    private val i: Int,
) : () -> Unit {
    /** Invokes the captured action. */
    override fun invoke() {
        // removeCurrentIgnoreEntry takes no index, so the target is handed over through
        // ignoreIndex first.
        state.ignoreIndex = i
        state.removeCurrentIgnoreEntry()
    }
}

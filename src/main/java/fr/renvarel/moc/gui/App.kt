/*
 * Draws a tab row over the active tab's content, and routes key events for each tab. The tab
 * selection lives in `state.activeTab`. Each key handler returns true when it used the event and
 * false to let it go elsewhere. Both handlers take no keys while one of their dialogs is shown, so
 * that the dialog gets them. Keys that neither tab-specific branch uses fall through to the shared
 * `Editor.handleKeys`.
 */
package fr.renvarel.moc.gui

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import fr.renvarel.moc.gui.screens.NewPatchTab
import fr.renvarel.moc.gui.screens.PatchesTab

@Composable
fun App(state: AppState) {
    MaterialTheme {
        Column {
            // The tabs are drawn in `AppTab.entries` order, so the active tab's ordinal is also
            // its position in the row.
            TabRow(selectedTabIndex = state.activeTab.ordinal) {
                for (tab in AppTab.entries) {
                    Tab(
                        selected = tab == state.activeTab,
                        onClick = { state.activeTab = tab },
                        text = { Text(tab.label) },
                    )
                }
            }
            when (state.activeTab) {
                AppTab.NewPatch -> NewPatchTab(state)
                AppTab.Patches -> PatchesTab(state.patchesState)
            }
        }
    }
}

private fun KeyEvent.isSave() = isCtrlPressed && key == Key.S

/** New Patch keys: the editor's, and Ctrl+S to name and save a non-empty draft. */
fun handleNewPatchKeys(event: KeyEvent, state: AppState): Boolean {
    // While the name dialog is open, nothing is consumed here, so its text field receives typing,
    // including Ctrl+S.
    if (state.saveDialogVisible) return false
    if (!event.isSave()) return state.handleKeys(event)
    // Ctrl+S is consumed even with an empty draft; it only opens the save dialog when something is
    // drafted.
    if (state.draft.isNotEmpty()) state.saveDialogVisible = true
    return true
}

/** Patches keys by view; none while a dialog is shown, so that its text field gets them. */
fun handlePatchesKeys(event: KeyEvent, state: PatchesState): Boolean {
    val dialogShown = state.deleteConfirmVisible || state.recompConflictVisible ||
        state.recompConfirmMessage != null || state.recompFinalizeDialogVisible
    if (dialogShown) return false
    val hasPatches = state.patches.isNotEmpty()
    when (state.view) {
        PatchesView.List -> when (event.key) {
            Key.DirectionUp, Key.DirectionDown ->
                state.patchIndex = (state.patchIndex + if (event.key == Key.DirectionUp) -1 else 1).within(state.patches.size)
            Key.Enter -> if (hasPatches) state.view = PatchesView.Content
            Key.Delete -> state.deleteConfirmVisible = hasPatches
            // M toggles: a press with no mark marks the selected patch, and the next press clears
            // the mark, whatever is selected then.
            Key.M -> state.markIndex = if (state.markIndex == null && hasPatches) state.patchIndex else null
            Key.R -> if (hasPatches) state.requestRecomposition()
            else -> return false
        }
        PatchesView.Content -> if (event.key == Key.Escape) state.view = PatchesView.List else return false
        PatchesView.Recomposition -> when {
            event.isSave() -> state.requestFinalize()
            // Escape leaves the recomposition only from its Files screen; `recompRange` and the
            // draft are left as they are.
            event.key == Key.Escape && state.screen == Screen.Files -> state.view = PatchesView.List
            else -> return state.handleKeys(event)
        }
    }
    return true
}

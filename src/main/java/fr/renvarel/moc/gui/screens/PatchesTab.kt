/*
 * Compose UI for the patches tab. PatchesTab picks one of three screens from state.view and layers
 * the delete and recomposition-conflict dialogs on top, all driven by flags in the shared
 * PatchesState. RecompositionEditor splits the space into a Changes panel on the left and Draft
 * over Ignores on the right, with draggable dividers that resize by fractions. A press in any
 * panel records it as focused, and the focused panel shows a colored line on top. Confirm and
 * finalize dialogs read their message, action and mode from the same state, and each handler
 * clears the fields it reads so the dialog closes.
 */
package fr.renvarel.moc.gui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import fr.renvarel.moc.gui.PatchesState
import fr.renvarel.moc.gui.PatchesView
import fr.renvarel.moc.gui.RecompFocusedPanel
import fr.renvarel.moc.gui.Screen
import fr.renvarel.moc.gui.components.AmendFinalizeDialog
import fr.renvarel.moc.gui.components.ConfirmDialog
import fr.renvarel.moc.gui.components.DeletePatchDialog
import fr.renvarel.moc.gui.components.PanelDivider
import fr.renvarel.moc.gui.components.RecompConflictDialog
import fr.renvarel.moc.gui.components.RecompFinalizeDialog
import fr.renvarel.moc.versioning.PatchList

@Composable
fun PatchesTab(state: PatchesState) {
    when (state.view) {
        PatchesView.List -> PatchListScreen(state)
        PatchesView.Content -> PatchContentScreen(state)
        PatchesView.Recomposition -> RecompositionEditor(state)
    }

    if (state.deleteConfirmVisible) {
        // getOrNull keeps an out-of-range patchIndex from throwing; the dialog then shows an empty
        // name, and confirming only closes it.
        val patchName = state.patches.getOrNull(state.patchIndex)
        DeletePatchDialog(
            patchName = patchName ?: "",
            onConfirm = {
                if (patchName != null) {
                    // The patch is deleted first, then the list is reloaded so the screen no
                    // longer shows it, and only then does the optional callback run.
                    PatchList.delete(patchName)
                    state.refreshPatches()
                    state.onAfterPatchDelete?.invoke()
                }
                state.deleteConfirmVisible = false
            },
            onDismiss = { state.deleteConfirmVisible = false },
        )
    }

    // The pending start and end hold the range whose launch hit a conflict: resume and cancel drop
    // it, while overwrite copies it into locals before clearing and then launches with it.
    // Clearing first would lose the range. Every path resets the visibility flag so the dialog
    // does not reappear on the next recomposition.
    if (state.recompConflictVisible) {
        RecompConflictDialog(
            onResume = {
                state.recompConflictVisible = false
                state.pendingRecompStart = null
                state.pendingRecompEnd = null
                state.resumeRecomposition()
            },
            onOverwrite = {
                val s = state.pendingRecompStart
                val e = state.pendingRecompEnd
                state.recompConflictVisible = false
                state.pendingRecompStart = null
                state.pendingRecompEnd = null
                if (s != null && e != null) state.launchRecomposition(s, e)
            },
            onCancel = {
                state.recompConflictVisible = false
                state.pendingRecompStart = null
                state.pendingRecompEnd = null
            },
        )
    }
}

@Composable
fun RecompositionEditor(state: PatchesState) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val totalW = constraints.maxWidth.toFloat()
        val totalH = constraints.maxHeight.toFloat()
        // The fractions are used as weights paired with their complements, so the two sides always
        // share the full space, starting at 40/60 across and half and half down.
        var leftFraction by remember { mutableStateOf(0.4f) }
        var topFraction by remember { mutableStateOf(0.5f) }

        Row(Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
            // Left: Changes panel
            Column(
                Modifier.fillMaxHeight().weight(leftFraction)
                    .recompPanelFocusInput { state.recompFocusedPanel = RecompFocusedPanel.Changes },
            ) {
                RecompFocusLine(state.recompFocusedPanel == RecompFocusedPanel.Changes)
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // Only the Value screen carries returnTo, which is passed on so that screen
                    // knows where to go back to.
                    when (val s = state.recompScreen) {
                        is Screen.Files -> RecompFilesScreen(state)
                        is Screen.Diff -> RecompDiffScreen(state)
                        is Screen.Value -> RecompValueScreen(state, s.returnTo)
                    }
                }
            }
            // The drag delta in pixels becomes a fraction of the full width. For example, with
            // width 1000 and fraction 0.4, a 50 px drag gives 0.45. The clamp to 0.15–0.8 keeps
            // either side from collapsing, and the width check avoids dividing by zero before
            // layout.
            PanelDivider(horizontal = false) { dx ->
                if (totalW > 0f) leftFraction = (leftFraction + dx / totalW).coerceIn(0.15f, 0.8f)
            }
            // Right: Draft (top) + Ignores panel (bottom)
            Column(Modifier.fillMaxHeight().weight(1f - leftFraction)) {
                Column(
                    Modifier.fillMaxWidth().weight(topFraction)
                        .recompPanelFocusInput { state.recompFocusedPanel = RecompFocusedPanel.Draft },
                ) {
                    RecompFocusLine(state.recompFocusedPanel == RecompFocusedPanel.Draft)
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        RecompDraftPanel(state)
                    }
                }
                // Same conversion against the full height, clamped to 0.1–0.9 so neither the Draft
                // nor the Ignores panel vanishes.
                PanelDivider(horizontal = true) { dy ->
                    if (totalH > 0f) topFraction = (topFraction + dy / totalH).coerceIn(0.1f, 0.9f)
                }
                Column(
                    Modifier.fillMaxWidth().weight(1f - topFraction)
                        .recompPanelFocusInput { state.recompFocusedPanel = RecompFocusedPanel.Ignores },
                ) {
                    RecompFocusLine(state.recompFocusedPanel == RecompFocusedPanel.Ignores)
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        RecompIgnorePanel(state)
                    }
                }
            }
        }

        val confirmMsg = state.recompConfirmMessage
        if (confirmMsg != null) {
            // Confirm runs the stored action before clearing; both paths clear message and action
            // together, so a later confirmation never inherits an old action.
            ConfirmDialog(
                message = confirmMsg,
                onConfirm = {
                    state.recompConfirmAction?.invoke()
                    state.recompConfirmMessage = null
                    state.recompConfirmAction = null
                },
                onDismiss = {
                    state.recompConfirmMessage = null
                    state.recompConfirmAction = null
                },
            )
        }

        // Finalize dialog depends on whether the editor is in amend mode.
        if (state.recompFinalizeDialogVisible) {
            // The same visibility flag opens either dialog, and the amend flag alone decides
            // which.
            if (state.isAmendMode) {
                AmendFinalizeDialog(state = state)
            } else {
                RecompFinalizeDialog(state = state)
            }
        }
    }
}

// Calls onPress whenever a press starts inside the panel, without consuming the event.
private fun Modifier.recompPanelFocusInput(onPress: () -> Unit): Modifier =
    pointerInput(onPress) {
        awaitEachGesture {
            // Not requiring an unconsumed down lets focus move even when a child inside the panel
            // has already handled the press.
            awaitFirstDown(requireUnconsumed = false)
            onPress()
        }
    }

@Composable
private fun RecompFocusLine(focused: Boolean) {
    // A transparent line still takes its 2 dp, so panel content does not shift when focus moves.
    val color = if (focused) MaterialTheme.colors.secondary else Color.Transparent
    Box(Modifier.fillMaxWidth().height(2.dp).background(color))
}

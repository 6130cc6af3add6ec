/*
 * Starts the desktop app with one window whose content, drawn by App, reads a single AppState
 * remembered across recompositions. Keys are previewed before focused components see them, and
 * only key-down events go to the active tab's handler.
 */
package fr.renvarel.moc.gui

import androidx.compose.runtime.remember
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState

// ── Application window ────────────────────────────────────────────────────────

fun main() = application {
    val state = remember { AppState() }
    Window(
        onCloseRequest = ::exitApplication,
        state = rememberWindowState(width = 1200.dp, height = 760.dp),
        title = "MOC — Modpack Options Control",
        onPreviewKeyEvent = { event ->
            if (event.type != KeyEventType.KeyDown) return@Window false

            when (state.activeTab) {
                // A handler returning true consumes the event, so focused components never receive
                // it.
                AppTab.NewPatch -> handleNewPatchKeys(event, state)
                AppTab.Patches -> handlePatchesKeys(event, state.patchesState)
            }
        }
    ) {
        App(state)
    }
}

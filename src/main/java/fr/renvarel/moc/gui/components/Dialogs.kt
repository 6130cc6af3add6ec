/*
 * Builds the modal dialogs on one shared frame: a bold title, a body, a Cancel button and a
 * confirm button. The confirm and delete dialogs only fill in the texts. `NameDialog` keeps the
 * typed name in its own remembered state, trims it, and enables confirming only for names that
 * `isFree` accepts. `FinalizeDialog` ties `NameDialog` to a `PatchesState` during recomposition:
 * it checks names against the patch range being replaced and confirms through
 * `finishRecomposition`. Cancelling it only hides the dialog.
 */
package fr.renvarel.moc.gui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import fr.renvarel.moc.gui.PatchesState

/** Laid out like [RecompConflictDialog]: a bold title, [content], then Cancel and [confirmLabel]. */
@Composable
private fun DialogFrame(
    title: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmEnabled: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A dismiss request from the window takes the same path as Cancel.
    Dialog(onDismissRequest = onDismiss) {
        Surface(elevation = 8.dp, shape = MaterialTheme.shapes.medium) {
            Column(Modifier.padding(32.dp).widthIn(min = 340.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                content()
                // `Alignment.End` groups the two buttons at the right edge, 8 dp apart.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    OutlinedButton(onClick = onDismiss) { Text("Cancel", fontSize = 13.sp) }
                    // A disabled confirm button does not call `onConfirm`, so the caller's check
                    // governs what may be confirmed.
                    Button(onClick = onConfirm, enabled = confirmEnabled) { Text(confirmLabel, fontSize = 13.sp) }
                }
            }
        }
    }
}

@Composable
fun ConfirmDialog(message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) =
    DialogFrame("CONFIRM", "Continue", onConfirm, onDismiss) { Text(message, fontSize = 13.sp) }

@Composable
fun DeletePatchDialog(patchName: String, onConfirm: () -> Unit, onDismiss: () -> Unit) =
    DialogFrame("DELETE PATCH", "Delete", onConfirm, onDismiss) {
        Text("Delete the patch \"$patchName\"?", fontSize = 13.sp)
    }

/** Asks for a patch name, starting from [initial]; [isFree] tells which names may be confirmed. */
@Composable
fun NameDialog(
    title: String,
    initial: String,
    confirmLabel: String,
    isFree: (String) -> Boolean,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // `initial` is read only when the dialog first enters composition; later changes to it do not
    // reset the typed text.
    var name by remember { mutableStateOf(initial) }
    // The same trimmed text is checked and confirmed: "  name " is tested and saved as "name".
    DialogFrame(title, confirmLabel, { onConfirm(name.trim()) }, onDismiss, isFree(name.trim())) {
        val focus = remember { FocusRequester() }
        OutlinedTextField(
            name, { name = it }, Modifier.fillMaxWidth().focusRequester(focus),
            label = { Text("Patch name") }, singleLine = true,
        )
        // Keyed on a requester remembered for the dialog's life, the effect runs once on opening
        // and puts the cursor in the field.
        LaunchedEffect(focus) { focus.requestFocus() }
    }
}

@Composable
private fun FinalizeDialog(state: PatchesState, title: String, initial: (IntRange) -> String, confirmLabel: String) {
    // Without a recomposition range, no dialog is shown.
    val range = state.recompRange ?: return
    // Names held by patches inside the range count as free, since those patches are being
    // replaced; `finishRecomposition` checks the name again.
    NameDialog(title, initial(range), confirmLabel, { state.nameFree(it, range) }, state::finishRecomposition) {
        // Dismissing keeps the recomposition and its draft; only the dialog closes.
        state.recompFinalizeDialogVisible = false
    }
}

/** Amend mode: the patch's own name is offered. */
@Composable
fun AmendFinalizeDialog(state: PatchesState) =
    FinalizeDialog(state, "AMEND PATCH", { state.patches.getOrElse(it.first) { "" } }, "Amend")

/**
 * The new name starts empty, unlike the amend dialog, which starts from the patch's own name.
 */
@Composable
fun RecompFinalizeDialog(state: PatchesState) = FinalizeDialog(state, "NAME THE RECOMPOSED PATCH", { "" }, "Save")

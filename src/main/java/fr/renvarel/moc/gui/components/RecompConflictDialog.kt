/*
 * Shows a modal dialog that asks how to handle an existing recomposition draft and reports the
 * answer only by calling one of three caller-supplied callbacks. It holds no state of its own, so
 * the caller decides when it appears and must stop composing it after any callback, because
 * nothing here closes the window.
 */
package fr.renvarel.moc.gui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/**
 * Dialog shown when a recomposition draft already exists.
 *
 * Offers:
 *  - **Resume**: open the existing draft to continue editing.
 *  - **Overwrite**: discard the existing draft and start fresh.
 *  - **Cancel**: go back without changing anything.
 */
@Composable
fun RecompConflictDialog(
    onResume:    () -> Unit,
    onOverwrite: () -> Unit,
    onCancel:    () -> Unit,
) {
    // Dismiss requests, such as clicking outside or pressing back, go to onCancel, so dismissing
    // works exactly like the Cancel button.
    Dialog(onDismissRequest = onCancel) {
        Surface(elevation = 8.dp, shape = MaterialTheme.shapes.medium) {
            // The minimum width stops the dialog from collapsing to the width of its text, and the
            // 12dp spacing separates the title, message and button group.
            Column(
                modifier = Modifier.padding(32.dp).widthIn(min = 340.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("RECOMPOSITION IN PROGRESS", fontSize = 15.sp, fontWeight = FontWeight.Bold)

                Text(
                    "A recomposition draft already exists. What would you like to do?",
                    fontSize = 13.sp,
                )

                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Resume is the only filled Button, which makes it the visually primary
                    // choice.
                    Button(onClick = onResume, modifier = Modifier.fillMaxWidth()) {
                        Text("Resume editing", fontSize = 13.sp)
                    }
                    // Tinted with the theme's error color to set this option apart from the
                    // others; any discarding of the draft happens inside onOverwrite, not here.
                    OutlinedButton(
                        onClick  = onOverwrite,
                        modifier = Modifier.fillMaxWidth(),
                        colors   = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colors.error
                        ),
                    ) {
                        Text("Overwrite & start fresh", fontSize = 13.sp)
                    }
                    // Calls the same callback as onDismissRequest above.
                    OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                        Text("Cancel", fontSize = 13.sp)
                    }
                }
            }
        }
    }
}

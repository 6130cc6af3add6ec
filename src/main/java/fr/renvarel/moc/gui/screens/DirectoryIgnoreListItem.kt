/*
 * Renders one row of the ignored-directory lazy list from a path list and the shared Editor. The
 * row reads the Editor's focused panel and ignore index to decide its highlight, writes that index
 * when clicked, and passes its path to removeIgnoredDirectory from its button. The index must lie
 * within items, since it is read directly.
 */
package fr.renvarel.moc.gui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.renvarel.moc.gui.Editor
import fr.renvarel.moc.gui.FocusedPanel
import java.nio.file.Path

/**
 * A single row in the directory ignore panel. The focused directory is
 * highlighted, and a remove button drops it from the ignored directories.
 */
class DirectoryIgnoreListItem(
    private val items: List<Path>,
    private val state: Editor,
) {
    /** Composes the list item for the requested lazy item index. */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
            val path = items[index]
            // A row is highlighted only when the Ignores panel has focus and its index matches; a
            // matching index under another panel stays plain.
            val selected = state.focusedPanel == FocusedPanel.Ignores && index == state.ignoreIndex
            val rowBackground =
                if (selected) MaterialTheme.colors.primary.copy(alpha = 0.10f)
                else Color.Transparent
            // Padding is applied after clickable, so the whole padded row, not just the text,
            // accepts the click.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(rowBackground)
                    .clickable { state.ignoreIndex = index }
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the path all leftover width, keeping the button at the row's
                // right edge.
                Text(
                    path.toString(),
                    modifier = Modifier.weight(1f),
                    fontSize = 11.sp,
                    fontFamily = FontFamily.Monospace,
                )
                // Removal is by path, not by index, so it does not depend on the current ignore
                // index.
                OutlinedButton(
                    onClick = { state.removeIgnoredDirectory(path) },
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                ) { Text("remove", fontSize = 10.sp) }
            }
            // Each row ends with its own faint divider, including the last one.
            Divider(color = Color.Gray.copy(alpha = 0.12f), thickness = 0.5.dp)
        }
}

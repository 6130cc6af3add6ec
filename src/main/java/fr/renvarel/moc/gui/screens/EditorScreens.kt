/*
 * Draws the editor's panels and the patch screens from an `Editor` or `PatchesState`, and writes
 * row clicks back to their selection index. `SelectList` is the common piece: a titled lazy list
 * that highlights the selected row and scrolls it into view. The highlight shows only in the
 * focused panel, through `selectedIn`. `NewPatchTab` lays out Changes beside Draft over Ignores
 * with draggable splits, gives focus to a panel on a press, and shows the save dialog when asked.
 * The recomposition screens reuse the same composables, passing the `PatchesState` as the editor.
 */
package fr.renvarel.moc.gui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.renvarel.moc.gui.AppState
import fr.renvarel.moc.gui.Editor
import fr.renvarel.moc.gui.FocusedPanel
import fr.renvarel.moc.gui.PatchesState
import fr.renvarel.moc.gui.Screen
import fr.renvarel.moc.gui.awaitPressGesture
import fr.renvarel.moc.gui.components.NameDialog
import fr.renvarel.moc.gui.components.PanelDivider
import fr.renvarel.moc.versioning.Change

/**
 * A null value marks a removed key: "fov (removed)" versus "fov = 90".
 */
private fun Change.keyLabel() = if (value == null) "$key (removed)" else "$key = $value"

/**
 * Draft and patch rows span files, so they carry the file name first.
 */
private fun Change.label() = "$file: ${keyLabel()}"

@Composable
private fun PanelTitle(title: String) =
    Text(title, Modifier.padding(8.dp), fontSize = 12.sp, fontWeight = FontWeight.Bold)

/** One row of a panel's list, highlighted when [selected], with a "remove" button when [onRemove] is given. */
@Composable
fun ListRow(text: String, selected: Boolean, onClick: () -> Unit, onRemove: (() -> Unit)? = null) {
    // The selected row gets a 10 % tint of the primary color; other rows stay transparent.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.colors.primary.copy(alpha = 0.10f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the text take the space the remove button leaves, cut to one line with an
        // ellipsis.
        Text(
            text, Modifier.weight(1f), fontSize = 11.sp, fontFamily = FontFamily.Monospace,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // Only callers that pass `onRemove` get the button.
        if (onRemove != null) {
            OutlinedButton(onClick = onRemove, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)) {
                Text("remove", fontSize = 10.sp)
            }
        }
    }
    // Every row is followed by a thin divider.
    Divider(color = Color.Gray.copy(alpha = 0.12f), thickness = 0.5.dp)
}

/** A titled list of rows; the [selected] row, if any, is scrolled into view. */
@Composable
fun SelectList(title: String, rows: List<String>, selected: Int?, onSelect: (Int) -> Unit) {
    val listState = rememberLazyListState()
    // Reruns whenever the selection changes; it scrolls only when the row lies outside the shown
    // rows. Example: with rows 0 to 9 shown, selecting 12 scrolls until row 12 is first. Before
    // any row is laid out, it does nothing.
    LaunchedEffect(selected) {
        val shown = listState.layoutInfo.visibleItemsInfo
        if (selected != null && shown.isNotEmpty() && selected !in shown.first().index..shown.last().index) {
            listState.scrollToItem(selected)
        }
    }
    Column(Modifier.fillMaxSize()) {
        PanelTitle(title)
        LazyColumn(state = listState) {
            // A null selection matches no index, so no row is tinted.
            itemsIndexed(rows) { i, text -> ListRow(text, i == selected, { onSelect(i) }) }
        }
    }
}

/**
 * Unfocused panels get null, which removes their highlight and the scroll-into-view.
 */
private fun Editor.selectedIn(panel: FocusedPanel, index: Int) = index.takeIf { focusedPanel == panel }

@Composable
fun FilesScreen(editor: Editor) = SelectList(
    "Changes",
    editor.files,
    editor.selectedIn(FocusedPanel.Changes, editor.fileIndex),
) { editor.fileIndex = it }

/**
 * The title is the open file, or empty when none is open.
 */
@Composable
fun DiffScreen(editor: Editor) = SelectList(
    editor.openFile.orEmpty(),
    editor.fileChanges.map { it.keyLabel() },
    editor.selectedIn(FocusedPanel.Changes, editor.keyIndex),
) { editor.keyIndex = it }

/** The selected change's whole value; Escape goes back to [returnTo]. */
@Composable
fun ValueScreen(editor: Editor, returnTo: Screen) {
    // The key index from the Diff screen picks the change, so the value shown is the one selected
    // there.
    val change = editor.fileChanges.getOrNull(editor.keyIndex)
    Column(Modifier.fillMaxSize()) {
        PanelTitle("${change?.file}: ${change?.key}")
        Text(
            change?.value ?: "(removed)", Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 8.dp),
            fontSize = 12.sp, fontFamily = FontFamily.Monospace,
        )
        // Only a return to Files says "files"; any other target says "keys".
        Text("Escape: back to the ${if (returnTo == Screen.Files) "files" else "keys"}", Modifier.padding(8.dp), fontSize = 10.sp)
    }
}

@Composable
fun DraftPanel(editor: Editor) = SelectList(
    "Draft",
    editor.draft.map { it.label() },
    editor.selectedIn(FocusedPanel.Draft, editor.draftIndex),
) { editor.draftIndex = it }

/** Ignored directories, then ignored entries; [Editor.ignoreIndex] runs over both. */
@Composable
fun IgnorePanel(editor: Editor) {
    // Snapshots both lists, so the two item groups and their indices agree during this
    // composition.
    val dirs = editor.ignoredDirs.toList()
    val entries = editor.ignoredEntries.toList()
    Column(Modifier.fillMaxSize()) {
        PanelTitle("Ignores")
        LazyColumn {
            items(dirs.size, DirectoryIgnoreListItemKey({ i, path -> "dir $i $path" }, dirs), DirectoryIgnoreListItemType(dirs)) {
                with(DirectoryIgnoreListItem(dirs, editor)) { invoke(it) }
            }
            items(entries.size, IgnoreEntryListItemKey({ i, entry -> "entry $i $entry" }, entries), IgnoreEntryListItemType(entries)) {
                // Entry rows are numbered after the dirs: with 2 dirs, entry 0 is index 2, the
                // same sum that `removeCurrentIgnoreEntry` splits back apart.
                val index = dirs.size + it
                ListRow(
                    "${entries[it].file}: ${entries[it].key}",
                    editor.selectedIn(FocusedPanel.Ignores, editor.ignoreIndex) == index,
                    SelectIgnoreEntryAction(editor, index),
                    RemoveIgnoreEntryAction(editor, index),
                )
            }
        }
    }
}

/**
 * Like the four below, this passes the `PatchesState` straight to the shared screen, so
 * recomposition and New Patch show and edit the same way.
 */
@Composable fun RecompFilesScreen(state: PatchesState) = FilesScreen(state)

@Composable fun RecompDiffScreen(state: PatchesState) = DiffScreen(state)

@Composable fun RecompValueScreen(state: PatchesState, returnTo: Screen) = ValueScreen(state, returnTo)

@Composable fun RecompDraftPanel(state: PatchesState) = DraftPanel(state)

@Composable fun RecompIgnorePanel(state: PatchesState) = IgnorePanel(state)

/** Every patch in order; the range start that M marks is shown on its row. */
@Composable
fun PatchListScreen(state: PatchesState) = SelectList(
    "Patches",
    state.patches.mapIndexed { i, name -> if (i == state.markIndex) "$name   [range start]" else name },
    state.patchIndex.takeIf { state.patches.isNotEmpty() },
) { state.patchIndex = it }

/** The selected patch's changes. */
@Composable
fun PatchContentScreen(state: PatchesState) {
    // With no patch at the index, the title and list are empty.
    val patch = state.patchList.getOrNull(state.patchIndex)
    // A null selection and an empty click handler make this list read-only.
    SelectList(patch?.name.orEmpty(), patch?.changes.orEmpty().map { it.label() }, null) {}
}

/** Changes on the left; Draft over Ignores on the right; the dividers resize them. */
@Composable
fun NewPatchTab(state: AppState) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The width and height are in pixels, the unit the divider drags report.
        val totalW = constraints.maxWidth.toFloat()
        val totalH = constraints.maxHeight.toFloat()
        // The split fractions are remembered only while this tab is composed, so switching tabs
        // resets them.
        var leftFraction by remember { mutableStateOf(0.4f) }
        var topFraction by remember { mutableStateOf(0.5f) }
        Row(Modifier.fillMaxSize()) {
            Panel(state, FocusedPanel.Changes, Modifier.fillMaxHeight().weight(leftFraction)) {
                when (val s = state.screen) {
                    is Screen.Files -> FilesScreen(state)
                    is Screen.Diff -> DiffScreen(state)
                    is Screen.Value -> ValueScreen(state, s.returnTo)
                }
            }
            // Example: at width 1000, a 50-pixel drag adds 0.05. The result is held between 0.15
            // and 0.8, and a zero width is skipped to avoid dividing by it.
            PanelDivider { dx -> if (totalW > 0f) leftFraction = (leftFraction + dx / totalW).coerceIn(0.15f, 0.8f) }
            // This weight is the complement of the left panel's, so the two always share the full
            // width.
            Column(Modifier.fillMaxHeight().weight(1f - leftFraction)) {
                Panel(state, FocusedPanel.Draft, Modifier.fillMaxWidth().weight(topFraction)) { DraftPanel(state) }
                PanelDivider(horizontal = true) { dy ->
                    if (totalH > 0f) topFraction = (topFraction + dy / totalH).coerceIn(0.1f, 0.9f)
                }
                Panel(state, FocusedPanel.Ignores, Modifier.fillMaxWidth().weight(1f - topFraction)) { IgnorePanel(state) }
            }
        }
        if (state.saveDialogVisible) {
            // The empty range makes every existing patch name taken; `savePatch` then clears the
            // draft and closes the dialog.
            NameDialog("SAVE PATCH", "", "Save", { state.patchesState.nameFree(it) }, state::savePatch) {
                state.saveDialogVisible = false
            }
        }
    }
}

/** A panel under its 2 dp focus line; a press anywhere in it gives it the focus. */
@Composable
private fun Panel(state: AppState, panel: FocusedPanel, modifier: Modifier, content: @Composable () -> Unit) {
    // Keyed on the panel, the loop restarts if the panel changes, so a press always focuses the
    // panel currently drawn.
    val pressFocus = Modifier.pointerInput(panel) {
        awaitPointerEventScope { while (true) awaitPressGesture { state.focusedPanel = panel } }
    }
    // The press handler comes after the caller's size modifier, so it covers the whole panel area.
    Column(modifier.then(pressFocus)) {
        // Only the focused panel gets a colored line; the others keep the 2 dp space, so the
        // content does not shift.
        val line = if (state.focusedPanel == panel) MaterialTheme.colors.secondary else Color.Transparent
        Box(Modifier.fillMaxWidth().height(2.dp).background(line))
        // The content takes all the height left under the line.
        Box(Modifier.weight(1f).fillMaxWidth()) { content() }
    }
}

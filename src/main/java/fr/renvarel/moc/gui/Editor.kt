/*
 * Holds the changes on offer in `all` and splits them into three lists: the draft, the ignores,
 * and the rest, which `changes` recomputes on each read. `files` and `fileChanges` derive from
 * `changes`, and one selection index per list follows the focused panel. `handleKeys` edits these
 * lists and indices, then calls `clamp` so each index stays inside its list after rows vanish.
 * Subclasses hook in through `ignoreFile` and `ignoresChanged`, which run after every ignore edit.
 */
package fr.renvarel.moc.gui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import fr.renvarel.moc.versioning.Change
import java.nio.file.Path
import kotlin.io.path.Path

/** The index [this] kept inside a list of [size] rows. */
fun Int.within(size: Int) = coerceIn(0, maxOf(size - 1, 0))

/** The New Patch tab's and the recomposition's editor: changes to decide, draft, ignores. */
open class Editor {
    // `Files` lists the files, `Diff` lists one file's keys, and `Value` shows one key's whole
    // value.
    var screen by mutableStateOf<Screen>(Screen.Files)
    var focusedPanel by mutableStateOf(FocusedPanel.Changes)
    // Each index belongs to one list: files, the open file's keys, the draft, or the dirs and
    // entries together.
    var fileIndex by mutableStateOf(0)
    var keyIndex by mutableStateOf(0)
    var draftIndex by mutableStateOf(0)
    var ignoreIndex by mutableStateOf(0)

    /** The Diff screen's file. */
    var openFile by mutableStateOf<String?>(null)

    /** Every change on offer, drafted and ignored ones included. */
    var all by mutableStateOf(emptyList<Change>())
    // Drafted changes leave `changes`, and they reappear there once removed from the draft.
    val draft = mutableStateListOf<Change>()
    val ignoredDirs = mutableStateListOf<Path>()
    val ignoredEntries = mutableStateListOf<Change>()

    // Directory ignores match whole path components: "config/a.cfg" is under "config", but
    // "configx/a.cfg" is not. Entry ignores match on file and key alone, whatever the value.
    val changes: List<Change>
        get() = draft.toSet().let { drafted ->
            all.filter { change ->
                change !in drafted && ignoredDirs.none { Path(change.file).startsWith(it) } &&
                    ignoredEntries.none { it.file == change.file && it.key == change.key }
            }
        }
    // `distinct` keeps each file at its first place in `changes`.
    val files: List<String> get() = changes.map { it.file }.distinct()
    // With `openFile` null, no change matches, so the list is empty.
    val fileChanges: List<Change> get() = changes.filter { it.file == openFile }

    /** Starts over on [changes], with nothing drafted or dropped. */
    fun load(changes: List<Change>) {
        all = changes
        draft.clear()
        // The ignored directories are kept across a load; only the entries are cleared.
        ignoredEntries.clear()
        screen = Screen.Files
        focusedPanel = FocusedPanel.Changes
        fileIndex = 0; keyIndex = 0; draftIndex = 0; ignoreIndex = 0
    }

    /** Keeps each selection inside its list. */
    fun clamp() {
        fileIndex = fileIndex.within(files.size)
        keyIndex = keyIndex.within(fileChanges.size)
        draftIndex = draftIndex.within(draft.size)
        // One index spans both ignore lists; with 2 dirs and 3 entries, it runs from 0 to 4.
        ignoreIndex = ignoreIndex.within(ignoredDirs.size + ignoredEntries.size)
    }

    /** I on Files: drops the file's changes (New Patch ignores its directory instead). */
    protected open fun ignoreFile(file: String) {
        // Only changes still visible are ignored; drafted ones stay in the draft.
        ignoredEntries += changes.filter { it.file == file }
    }

    /** New Patch saves the ignores here. */
    protected open fun ignoresChanged() {}

    fun removeIgnoredDirectory(path: Path) {
        ignoredDirs.remove(path)
        ignoresChanged()
        clamp()
    }

    fun removeCurrentIgnoreEntry() {
        // Example: with 2 dirs, index 1 gives -1 and removes dir 1, while index 3 gives 1 and
        // removes entry 1.
        val entry = ignoreIndex - ignoredDirs.size
        when {
            entry < 0 -> ignoredDirs.removeAt(ignoreIndex)
            entry < ignoredEntries.size -> ignoredEntries.removeAt(entry)
            else -> return
        }
        ignoresChanged()
        clamp()
    }

    /** The editor's keys; true only for a key that it used. */
    fun handleKeys(event: KeyEvent): Boolean {
        val key = event.key
        val inChanges = focusedPanel == FocusedPanel.Changes
        // This is looked up before the key is handled, so the Diff branch acts on the row shown
        // when the key was pressed.
        val selected = fileChanges.getOrNull(keyIndex)
        when {
            // Tab cycles through `FocusedPanel` entries, wrapping from the last back to the first.
            key == Key.Tab -> focusedPanel = FocusedPanel.entries[(focusedPanel.ordinal + 1) % FocusedPanel.entries.size]
            // The move may leave the index out of range; `clamp` below pulls it back in.
            key == Key.DirectionUp || key == Key.DirectionDown -> move(if (key == Key.DirectionUp) -1 else 1)
            inChanges && key == Key.Escape -> when (val current = screen) {
                is Screen.Value -> screen = current.returnTo
                Screen.Diff -> screen = Screen.Files
                // On the top screen, Escape is left to the caller.
                Screen.Files -> return false
            }
            inChanges && screen == Screen.Files -> {
                // With no files listed, every key falls back to the caller.
                val file = files.getOrNull(fileIndex) ?: return false
                when (key) {
                    Key.Enter -> { openFile = file; keyIndex = 0; screen = Screen.Diff }
                    // Drafts every visible change of the file; since drafted ones are no longer in
                    // `changes`, none is added twice.
                    Key.Spacebar -> draft += changes.filter { it.file == file }
                    Key.I -> { ignoreFile(file); ignoresChanged() }
                    else -> return false
                }
            }
            // Without a selected key this branch is skipped, and the key then ends at the final
            // `else`, because the focus is on Changes.
            inChanges && screen == Screen.Diff && selected != null -> when (key) {
                Key.Enter -> screen = Screen.Value(returnTo = Screen.Diff)
                Key.Spacebar -> draft += selected
                Key.I -> { ignoredEntries += selected; ignoresChanged() }
                else -> return false
            }
            focusedPanel == FocusedPanel.Draft && (key == Key.Spacebar || key == Key.Delete) ->
                draft.removeAt(draftIndex.takeIf { it < draft.size } ?: return false)
            focusedPanel == FocusedPanel.Ignores && key == Key.Delete -> removeCurrentIgnoreEntry()
            else -> return false
        }
        // Runs after every used key: drafting the last listed file, for example, shrinks `files`
        // and pulls `fileIndex` back onto a row.
        clamp()
        return true
    }

    // Moves the index of the focused panel; in the Changes panel, the Files screen moves the file
    // index, and the Diff and Value screens move the key index.
    private fun move(delta: Int) = when (focusedPanel) {
        FocusedPanel.Changes -> if (screen == Screen.Files) fileIndex += delta else keyIndex += delta
        FocusedPanel.Draft -> draftIndex += delta
        FocusedPanel.Ignores -> ignoreIndex += delta
    }
}

package fr.renvarel.moc.gui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fr.renvarel.moc.versioning.PatchList
import kotlin.io.path.Path

/** The program's state; itself the New Patch editor. */
class AppState : Editor() {
    var activeTab by mutableStateOf(AppTab.NewPatch)
    val patchesState = PatchesState()
    var saveDialogVisible by mutableStateOf(false)

    init {
        val (dirs, entries) = PatchList.readIgnores()
        ignoredDirs += dirs
        ignoredEntries += entries
        patchesState.onAfterPatchDelete = ::refresh
        refresh()
    }

    /** The option files now against the history after all patches. */
    fun refresh() {
        all = PatchList.diff(PatchList.history(Int.MAX_VALUE), PatchList.loadOptions())
        clamp()
    }

    /** Saves the draft as a new patch, unless [name] is blank or taken. */
    fun savePatch(name: String) {
        if (!patchesState.nameFree(name)) return
        PatchList.add(name, draft.toList())
        draft.clear()
        saveDialogVisible = false
        refresh()
        patchesState.refreshPatches()
    }

    /** Ignores the file's folder, or a root file itself. */
    override fun ignoreFile(file: String) {
        ignoredDirs.add(Path(file).parent ?: Path(file))
    }

    override fun ignoresChanged() = PatchList.writeIgnores(ignoredDirs, ignoredEntries)
}

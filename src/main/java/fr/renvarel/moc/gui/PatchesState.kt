package fr.renvarel.moc.gui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import fr.renvarel.moc.versioning.PatchList

/** The Patches tab: the patch list, and the recomposition editor. */
class PatchesState : Editor() {
    var view by mutableStateOf(PatchesView.List)
    var patchList by mutableStateOf(PatchList.read())
    val patches: List<String> get() = patchList.map { it.name }
    var patchIndex by mutableStateOf(0)

    /** The range start that M marks. */
    var markIndex by mutableStateOf<Int?>(null)
    var deleteConfirmVisible by mutableStateOf(false)

    /** New Patch recomputes its changes here. */
    var onAfterPatchDelete: (() -> Unit)? = null

    /** The patches that the kept recomposition draft replaces. */
    var recompRange by mutableStateOf<IntRange?>(null)
    val isAmendMode: Boolean get() = recompRange.let { it != null && it.first == it.last }
    var recompFocusedPanel by this::focusedPanel
    val recompScreen by this::screen
    var recompConflictVisible by mutableStateOf(false)
    var pendingRecompStart by mutableStateOf<Int?>(null)
    var pendingRecompEnd by mutableStateOf<Int?>(null)
    var recompConfirmMessage by mutableStateOf<String?>(null)
    var recompConfirmAction by mutableStateOf<(() -> Unit)?>(null)
    var recompFinalizeDialogVisible by mutableStateOf(false)

    fun refreshPatches() {
        patchList = PatchList.read()
        patchIndex = patchIndex.within(patchList.size)
        markIndex = null
    }

    /** Not blank, and no patch outside [range] has it. */
    fun nameFree(name: String, range: IntRange = IntRange.EMPTY): Boolean =
        name.isNotBlank() && patches.withIndex().none { (i, patch) -> patch == name && i !in range }

    /** R: recompose from the mark to the selection, or the selected patch alone. */
    fun requestRecomposition() {
        val mark = markIndex ?: patchIndex
        val start = minOf(mark, patchIndex)
        val end = maxOf(mark, patchIndex)
        if (recompRange == null) return launchRecomposition(start, end)
        pendingRecompStart = start
        pendingRecompEnd = end
        recompConflictVisible = true
    }

    /** Opens a new draft on the combined changes of patches [start]..[end]. */
    fun launchRecomposition(start: Int, end: Int) {
        recompRange = start..end
        markIndex = null
        load(PatchList.diff(PatchList.history(start), PatchList.history(end + 1)))
        view = PatchesView.Recomposition
    }

    fun resumeRecomposition() {
        view = PatchesView.Recomposition
    }

    /** Ctrl+S: asks first when changes are left neither drafted nor dropped. */
    fun requestFinalize() {
        if (draft.isEmpty()) return
        val left = changes.size
        if (left == 0) return run { recompFinalizeDialogVisible = true }
        recompConfirmMessage = "$left change${if (left == 1) "" else "s"} will be left out of the new patch."
        recompConfirmAction = { recompFinalizeDialogVisible = true }
    }

    /** Replaces the range by one patch, [name], holding the draft. */
    fun finishRecomposition(name: String) {
        val range = recompRange ?: return
        if (!nameFree(name, range)) return
        PatchList.replace(range.first, range.last, name, draft.toList())
        recompRange = null
        recompFinalizeDialogVisible = false
        view = PatchesView.List
        patchIndex = range.first
        refreshPatches()
        onAfterPatchDelete?.invoke()
    }
}

package fr.renvarel.moc.gui

/** What the Changes panel shows: the changed files, one file's changed keys, or one whole value. */
sealed class Screen {
    data object Files : Screen()
    data object Diff : Screen()
    data class Value(val returnTo: Screen) : Screen()
}

/** What the Patches tab shows. */
enum class PatchesView { List, Content, Recomposition }

package fr.renvarel.moc.gui.screens

import java.nio.file.Path

/** Screen helper for Directory ignore list item key. */
class DirectoryIgnoreListItemKey(
    private val key: (Int, Path) -> Any,
    private val items: List<Path>,
) : (Int) -> Any {
    /** Invokes the captured action. */
    override fun invoke(index: Int): Any {
        // Lazy list keys must be unique, so equal paths need the index to tell them apart.
        return key(index, items[index])
    }
}

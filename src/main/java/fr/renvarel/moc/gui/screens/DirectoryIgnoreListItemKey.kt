package fr.renvarel.moc.gui.screens

import java.nio.file.Path

/** Lazy list keys of the ignored directory rows. */
class DirectoryIgnoreListItemKey(
    private val key: (Int, Path) -> Any,
    private val items: List<Path>,
) : (Int) -> Any {
    /** The key of the row at [index]. */
    override fun invoke(index: Int): Any {
        // Lazy list keys must be unique, so equal paths need the index to tell them apart.
        return key(index, items[index])
    }
}

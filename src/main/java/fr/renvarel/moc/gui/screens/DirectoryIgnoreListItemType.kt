package fr.renvarel.moc.gui.screens

import java.nio.file.Path

/** Lazy list content types of the ignored directory rows. */
class DirectoryIgnoreListItemType(
    private val items: List<Path>,
) : (Int) -> Any? {
    /** The content type of the row at [index]. */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but every item has the default content type.
        items[index]
        // Null for every row; the lookup above still throws for an index past the end of items.
        return null
    }
}

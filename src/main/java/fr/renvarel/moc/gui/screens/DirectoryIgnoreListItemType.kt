package fr.renvarel.moc.gui.screens

import java.nio.file.Path

/** Screen helper for Directory ignore list item type. */
class DirectoryIgnoreListItemType(
    private val items: List<Path>,
) : (Int) -> Any? {
    /** Invokes the captured action. */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but every item has the default content type.
        items[index]
        // Null for every row; the lookup above still throws for an index past the end of items.
        return null
    }
}

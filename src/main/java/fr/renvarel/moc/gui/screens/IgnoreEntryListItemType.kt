package fr.renvarel.moc.gui.screens

/** Lazy list content types of the ignored entry rows. */
class IgnoreEntryListItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /** The content type of the row at [index]. */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but every item has the default content type.
        items[index]
        // The lookup above still throws for an out-of-range index before null is returned.
        return null
    }
}

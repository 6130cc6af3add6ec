package fr.renvarel.moc.gui.screens

/** Screen helper for Ignore entry list item type. */
class IgnoreEntryListItemType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /** Invokes the captured action. */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but every item has the default content type.
        items[index]
        // The lookup above still throws for an out-of-range index before null is returned.
        return null
    }
}

package fr.renvarel.moc.gui.screens

/** Screen helper for Ignore entry list item key. */
class IgnoreEntryListItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /** Invokes the captured action. */
    override fun invoke(index: Int): Any {
        // An index past the end of items throws; the key sees position and item.
        return key(index, items[index])
    }
}

package fr.renvarel.moc.gui.screens

/** Lazy list keys of the ignored entry rows. */
class IgnoreEntryListItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /** The key of the row at [index]. */
    override fun invoke(index: Int): Any {
        // An index past the end of items throws; the key sees position and item.
        return key(index, items[index])
    }
}

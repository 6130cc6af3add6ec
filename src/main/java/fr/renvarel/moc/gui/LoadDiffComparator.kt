/*
 * Orders map entries lexicographically by the string form of their keys.
 */
package fr.renvarel.moc.gui

class LoadDiffComparator<T : Map.Entry<*, *>> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues(a.key.toString(), b.key.toString())
}

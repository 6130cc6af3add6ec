/*
 * Checks PatchList's option loading, folding of patch history and diffing against a temporary
 * root.
 */
package fr.renvarel.moc

import fr.renvarel.moc.versioning.Change
import fr.renvarel.moc.versioning.PatchList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

class PatchListTest {
    @TempDir lateinit var root: Path

    @Test fun loadsOptionsAndAppliesHistoryAndDiffsInComparatorOrder() {
        PatchList.root = root
        root.resolve(".moc/config").createDirectories()
        root.resolve("config").createDirectories()
        // The expected map shows '#' lines, blank lines and lines without a separator dropped,
        // keys and values trimmed, and the value of k=v:w keeping its colon.
        root.resolve("config/a.cfg").writeText("# k=no\n\nk=v:w\n k2 : v2 \nno separator\n")
        root.resolve("a.json").writeText("k=v")
        root.resolve(".moc/config/a.cfg").writeText("k=v")
        // Neither a.json nor the copy under .moc appears in the result.
        assertEquals(mapOf("config/a.cfg" to mapOf("k" to "v:w", "k2" to "v2")), PatchList.loadOptions())
        PatchList.add("a", listOf(Change("f", "x", "1"), Change("f", "y", "2")))
        PatchList.add("b", listOf(Change("f", "x", null), Change("f", "y", "3")))
        // Folding both patches, x's null removes the key, and y keeps its later value 3.
        assertEquals(mapOf("f" to mapOf("y" to "3")), PatchList.history(2))
        val from = mapOf("f" to mapOf("9" to "a", "old" to "o", "same" to "s"))
        val to = mapOf("f" to mapOf("9" to "b", "10" to "n", "same" to "s"), "g" to mapOf("k" to "v"))
        // String order puts "10" before "9", a removed key yields null, the unchanged "same" is
        // omitted, and g, absent from from, contributes an addition.
        val expected = listOf(Change("f", "10", "n"), Change("f", "9", "b"), Change("f", "old", null), Change("g", "k", "v"))
        assertEquals(expected, PatchList.diff(from, to))
    }
}

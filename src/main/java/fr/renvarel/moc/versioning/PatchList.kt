package fr.renvarel.moc.versioning

import fr.renvarel.moc.gui.LoadDiffComparator
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.extension
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.isRegularFile
import kotlin.io.path.readLines
import kotlin.io.path.writeText

/** Option files by path, each a map of key to value. */
typealias Options = Map<String, Map<String, String>>

/** The patches in `.moc/patches` under [root], oldest first, and the ignores in `.moc/ignores`. */
object PatchList {
    /** The modpack's root: the working directory, unless a test points it elsewhere. */
    var root: Path = Path("").toAbsolutePath()

    private fun lines(name: String) =
        root.resolve(".moc/$name").let { if (it.exists()) it.readLines() else emptyList() }.filter { it.isNotEmpty() }

    private fun write(name: String, lines: List<String>) {
        root.resolve(".moc").createDirectories()
        root.resolve(".moc/$name").writeText(lines.joinToString("") { "$it\n" })
    }

    /** A line without a tab names a patch; the lines after it are its changes. */
    fun read(): List<Patch> {
        val patches = mutableListOf<Pair<String, MutableList<Change>>>()
        for (line in lines("patches")) {
            val parts = line.split('\t', limit = 3)
            if (parts.size == 1) patches += line to mutableListOf()
            else patches.last().second += Change(parts[0], parts[1], parts.getOrNull(2))
        }
        return patches.map { (name, changes) -> Patch(name, changes) }
    }

    private fun save(patches: List<Patch>) = write("patches", patches.flatMap { patch ->
        listOf(patch.name) + patch.changes.map { listOfNotNull(it.file, it.key, it.value).joinToString("\t") }
    })

    fun add(name: String, changes: List<Change>) = save(read() + Patch(name, changes))

    fun delete(name: String) = save(read().filter { it.name != name })

    /** Replaces patches [start]..[end] by one patch at their place. */
    fun replace(start: Int, end: Int, name: String, changes: List<Change>) =
        read().let { save(it.take(start) + Patch(name, changes) + it.drop(end + 1)) }

    /** The option files after the first [count] patches, starting from no files. */
    fun history(count: Int): Options {
        val files = mutableMapOf<String, MutableMap<String, String>>()
        for (change in read().take(count).flatMap { it.changes }) {
            val keys = files.getOrPut(change.file) { mutableMapOf() }
            if (change.value == null) keys.remove(change.key) else keys[change.key] = change.value
        }
        return files
    }

    /** The option files under the root now, outside `.moc/`. */
    fun loadOptions(): Options = Files.walk(root).use { paths ->
        paths.filter { it.isRegularFile() && it.extension in setOf("txt", "cfg", "toml", "properties", "ini") }
            .map { root.relativize(it) }
            .filter { !it.startsWith(".moc") }
            .toList()
            .associate { it.invariantSeparatorsPathString to loadOptionFile(root.resolve(it)) }
    }

    /** The first '=' or ':' splits a line into key and value; blank and '#' lines are skipped. */
    private fun loadOptionFile(file: Path) = file.readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .mapNotNull { line ->
            val at = line.indexOfFirst { it == '=' || it == ':' }
            if (at < 0) null else line.substring(0, at).trim() to line.substring(at + 1).trim()
        }
        .toMap()

    /** The changes from [from] to [to], by file, each file's keys in [LoadDiffComparator] order. */
    fun diff(from: Options, to: Options): List<Change> = (from.keys + to.keys).sorted().flatMap { file ->
        val before = from[file].orEmpty()
        val after = to[file].orEmpty()
        (before.keys + after.keys).associateWith { after[it] }
            .filter { (key, value) -> before[key] != value }
            .entries.sortedWith(LoadDiffComparator())
            .map { Change(file, it.key, it.value) }
    }

    /** Ignored directories (lines without a tab) and ignored entries (`file<TAB>key`). */
    fun readIgnores(): Pair<List<Path>, List<Change>> {
        val (entries, dirs) = lines("ignores").partition { '\t' in it }
        return dirs.map { Path(it) } to entries.map { it.split('\t', limit = 2).let { (file, key) -> Change(file, key, null) } }
    }

    fun writeIgnores(dirs: List<Path>, entries: List<Change>) =
        write("ignores", dirs.map { it.invariantSeparatorsPathString } + entries.map { "${it.file}\t${it.key}" })
}

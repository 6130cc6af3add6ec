package fr.renvarel.moc.versioning

/** One option change: [value] is the key's new value, or null when the key is removed. */
data class Change(val file: String, val key: String, val value: String?)

/** A named patch: its changes, applied in order. */
data class Patch(val name: String, val changes: List<Change>)

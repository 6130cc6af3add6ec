/*
 * Drives the Compose app through the UI test harness against a temporary modpack holding
 * options.txt and config/a.cfg, checking drafting, ignoring, deleting and recomposing patches. Key
 * presses call the same handlers the window uses, while clicks target nodes by their visible text.
 * Results are read back through PatchList.read and the state's lists. PatchList.root is global, so
 * every test depends on modpack having pointed it at that test's own temporary directory.
 */
package fr.renvarel.moc

import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.v2.runComposeUiTest
import fr.renvarel.moc.gui.App
import fr.renvarel.moc.gui.AppState
import fr.renvarel.moc.gui.AppTab
import fr.renvarel.moc.gui.PatchesView
import fr.renvarel.moc.gui.handleNewPatchKeys
import fr.renvarel.moc.gui.handlePatchesKeys
import fr.renvarel.moc.versioning.Change
import fr.renvarel.moc.versioning.Patch
import fr.renvarel.moc.versioning.PatchList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

@OptIn(ExperimentalTestApi::class, InternalComposeUiApi::class)
class AppTest {
    @TempDir lateinit var root: Path
    /**
     * These match the lines modpack writes to options.txt, so they are the changes the app reports
     * for that file.
     */
    private val fov = Change("options.txt", "fov", "70")
    private val gamma = Change("options.txt", "gamma", "0.5")

    /**
     * Runs before each test, so PatchList.add and PatchList.read write into that test's fresh
     * directory. The config folder also gives the ignore test a directory to exclude.
     */
    @BeforeEach fun modpack() {
        PatchList.root = root
        root.resolve("options.txt").writeText("fov:70\ngamma:0.5\n")
        root.resolve("config").createDirectories()
        root.resolve("config/a.cfg").writeText("x=1\n")
    }

    /**
     * The tab is set before setContent, so the first composition already shows it, and the state
     * is returned for presses and assertions.
     */
    private fun ComposeUiTest.start(tab: AppTab) = AppState().also { it.activeTab = tab; setContent { App(it) } }

    /** Presses [keys] on the active tab, as main's window dispatches them. */
    private fun AppState.press(vararg keys: String, ctrl: Boolean = false) = keys.forEach {
        // getValue throws for any name not in this map, so a test that needs a new key must add it
        // here.
        val key = mapOf("Down" to Key.DirectionDown, "Enter" to Key.Enter, "Space" to Key.Spacebar, "Esc" to Key.Escape,
            "Del" to Key.Delete, "Tab" to Key.Tab, "S" to Key.S, "I" to Key.I, "M" to Key.M, "R" to Key.R).getValue(it)
        val event = KeyEvent(key, KeyEventType.KeyDown, isCtrlPressed = ctrl)
        // New Patch handlers receive the whole AppState, while the other tabs only receive
        // patchesState.
        if (activeTab == AppTab.NewPatch) handleNewPatchKeys(event, this) else handlePatchesKeys(event, patchesState)
    }

    @Test fun startsDraftsSavesAndSwitchesTabs() = runComposeUiTest {
        val state = start(AppTab.NewPatch)
        onNodeWithText("config/a.cfg").assertExists()
        // The test expects this selection to draft only fov, leaving gamma among the file changes
        // after saving.
        state.press("Down", "Enter", "Space")
        state.press("S", ctrl = true)
        // Save stays disabled until a patch name is typed.
        onNodeWithText("Save").assertIsNotEnabled()
        onNodeWithText("Patch name").performTextInput("first")
        onNodeWithText("Save").performClick()
        assertEquals(listOf(Patch("first", listOf(fov))), PatchList.read())
        assertEquals(listOf(gamma), state.fileChanges)
        onNodeWithText("Patches").performClick()
        onNodeWithText("first").assertExists()
    }

    @Test fun ignoresPersistAndCanBeRemoved() = runComposeUiTest {
        // These presses go to a state that is never composed, yet the state started next still
        // sees config ignored, so the ignore list must outlive the AppState instance.
        AppState().press("I", "Down", "Enter", "I")
        val state = start(AppTab.NewPatch)
        assertEquals(listOf(Path("config")), state.ignoredDirs)
        assertEquals(listOf(gamma), state.changes)
        state.press("Tab", "Tab", "Down", "Del")
        onNodeWithText("remove").performClick()
        assertEquals(3, state.changes.size)
    }

    @Test fun showsAndDeletesPatches() = runComposeUiTest {
        PatchList.add("one", listOf(fov))
        PatchList.add("two", listOf(gamma))
        val state = start(AppTab.Patches)
        // Down moves to the second patch, two, and Enter opens its detail, which lists its change
        // as "file: key = value".
        state.press("Down", "Enter")
        onNodeWithText("options.txt: gamma = 0.5").assertExists()
        state.press("Esc", "Del")
        onNodeWithText("Delete").performClick()
        assertEquals(listOf("one"), PatchList.read().map { it.name })
        // Once two is deleted, gamma is no longer covered by history and shows up again as a
        // change.
        assertEquals(listOf(gamma), state.changes.filter { it.file == "options.txt" })
    }

    @Test fun recomposesARangeThenAmendsThroughTheConflictDialog() = runComposeUiTest {
        val x = Change("config/a.cfg", "x", "1")
        PatchList.add("one", listOf(fov))
        PatchList.add("two", listOf(gamma, Change("options.txt", "fov", "80")))
        PatchList.add("three", listOf(x, Change("config/a.cfg", "y", "2")))
        val state = start(AppTab.Patches)
        state.press("M", "Down", "R", "Enter", "Space")
        state.press("S", ctrl = true)
        // The dialog counts one change from the selected range that is not kept.
        onNodeWithText("1 change will be left out of the new patch.").assertExists()
        onNodeWithText("Continue").performClick()
        onNodeWithText("Patch name").performTextInput("three")
        // The test expects Save disabled while the name equals the existing patch three.
        onNodeWithText("Save").assertIsNotEnabled()
        onNodeWithText("Patch name").performTextInput("-both")
        onNodeWithText("Save").performClick()
        assertEquals(Patch("three-both", listOf(Change("options.txt", "fov", "80"))), PatchList.read()[0])
        // The recomposed range takes the place of one and two, ahead of three.
        assertEquals(listOf("three-both", "three"), state.patchesState.patches)

        // Re-editing three passes through the dialogs: start fresh, then Cancel back to the list,
        // then resume the draft and amend three down to x.
        state.press("Down", "R", "Space", "Esc", "R")
        onNodeWithText("Overwrite & start fresh").performClick()
        state.press("Enter", "Space", "Esc", "Esc", "R")
        onNodeWithText("Cancel").performClick()
        assertEquals(PatchesView.List, state.patchesState.view)
        state.press("R")
        onNodeWithText("Resume editing").performClick()
        state.press("S", ctrl = true)
        onNodeWithText("Continue").performClick()
        onNodeWithText("Amend").performClick()
        assertEquals(Patch("three", listOf(x)), PatchList.read()[1])
    }
}

package fr.renvarel.moc.gui

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Awaits one pointer event in the Initial pass and calls [onPress] if any pointer in it went
 * from released to pressed. The event is not consumed, so descendant gesture detectors still see it.
 */
internal suspend fun AwaitPointerEventScope.awaitPressGesture(onPress: () -> Unit) {
    // The Initial pass reaches parents before children, so onPress fires before descendants handle
    // the press.
    val event = awaitPointerEvent(PointerEventPass.Initial)
    val pressed = event.changes.any { change ->
        change.pressed && !change.previousPressed
    }
    if (pressed) onPress()
}

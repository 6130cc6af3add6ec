/*
 * Draws a thin tinted strip between two panels that shows a resize cursor on hover and turns
 * pointer drags along one axis into pixel deltas for onDrag, leaving the caller to resize the
 * panels.
 */
package fr.renvarel.moc.gui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp

import java.awt.Cursor

/**
 * Draggable splitter between two panels. [horizontal] = the seam is horizontal (drag up/down).
 * Reports the drag delta in pixels to [onDrag].
 */
@Composable
fun PanelDivider(horizontal: Boolean = false, onDrag: (Float) -> Unit) {
    // A horizontal seam moves up and down, so drags are read on the vertical axis; the default
    // vertical seam reads horizontal motion.
    val dragOrientation = if (horizontal) Orientation.Vertical else Orientation.Horizontal
    val cursor = if (horizontal) Cursor.S_RESIZE_CURSOR else Cursor.E_RESIZE_CURSOR
    // The strip is 5 dp thick across the drag axis and fills its parent along the seam.
    val sized = if (horizontal) Modifier.fillMaxWidth().height(5.dp) else Modifier.fillMaxHeight().width(5.dp)
    // rememberDraggableState always calls the latest onDrag.
    val state = rememberDraggableState(onDelta = onDrag)
    // Dragging a vertical seam 12 px right calls onDrag(12f); dragging left gives a negative
    // delta.
    Box(
        sized
            .background(MaterialTheme.colors.onSurface.copy(alpha = 0.10f))
            .pointerHoverIcon(PointerIcon(Cursor(cursor)))
            .draggable(state = state, orientation = dragOrientation),
    )
}

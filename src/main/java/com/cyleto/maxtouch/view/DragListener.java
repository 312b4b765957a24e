package com.cyleto.maxtouch.view;

/**
 * Listener kept by DragViewGroup (setDragListener); the group never calls it.
 */
public interface DragListener {
}

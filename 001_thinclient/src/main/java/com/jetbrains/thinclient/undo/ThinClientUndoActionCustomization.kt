/*
 * Undo variant of the shared undo/redo customization; adds no behavior of its own.
 */
package com.jetbrains.thinclient.undo

internal class ThinClientUndoActionCustomization : ThinClientUndoRedoActionCustomization()

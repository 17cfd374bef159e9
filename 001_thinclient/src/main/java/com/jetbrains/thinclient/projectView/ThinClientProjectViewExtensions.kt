/*
 * Extracts thin-client nodes from a data context's selected items and drops every other item type.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.jetbrains.thinclient.projectView.nodes.ThinClientNode

fun DataContext.getThinClientNodes(): List<ThinClientNode> {
  val selectedItems = PlatformDataKeys.SELECTED_ITEMS.getData(this)
  if (selectedItems != null)
    return selectedItems.filterIsInstance<ThinClientNode>()

  return listOf()
}

fun DataContext.getThinClientNode(): ThinClientNode? {
  // Returns null when no thin-client node or several are selected.
  return getThinClientNodes().singleOrNull()
}

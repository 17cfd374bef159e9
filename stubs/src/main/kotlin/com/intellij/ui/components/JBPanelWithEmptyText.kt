// Stand-in for the IDE platform's panel with empty text: only the members this project calls.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import java.awt.Graphics
import java.awt.LayoutManager
import javax.swing.JPanel
import javax.swing.border.Border

open class JBPanelWithEmptyText(layout: LayoutManager) : JPanel(layout) {
  val emptyText = StatusText()

  fun withEmptyText(text: String) = apply { emptyText.clear().appendLine(text) }
  fun withBorder(border: Border) = apply { this.border = border }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    if (componentCount == 0) emptyText.lines.forEachIndexed { i, line ->
      g.color = line.attributes.fgColor ?: foreground
      g.drawString(line.text, 8, (i + 2) * g.fontMetrics.height)
    }
  }
}

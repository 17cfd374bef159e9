// Stand-in for the IDE platform's UI utilities: only the members this project calls.
package com.intellij.util.ui

import com.intellij.ui.SimpleTextAttributes
import java.awt.*
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.*
import javax.swing.border.EmptyBorder

object UIUtil {
  fun isClientPropertyTrue(component: JComponent, key: Any) = component.getClientProperty(key) == true

  /**
   * With no window ancestor, this gives the topmost parent instead of null, as the platform's
   * getWindow returns.
   */
  fun getWindow(c: Component?): Component? = c?.let { SwingUtilities.getWindowAncestor(it) ?: generateSequence(it) { p -> p.parent }.last() }

  class TextPainter {
    val lines = mutableListOf<String>()
    fun appendLine(text: String) = apply { lines += text }
    fun draw(g: Graphics, x: Int, y: Int) = lines.forEachIndexed { i, line -> g.drawString(line, x, y + i * g.fontMetrics.height * 3 / 2) }
  }
}

object JBUI {
  object Borders {
    fun empty() = EmptyBorder(0, 0, 0, 0)
  }

  object CurrentTheme {
    object Validator {
      /**
       * This is a fixed color, while the platform reads it from the current theme.
       */
      fun warningBackgroundColor() = Color(0xFFF4D6)
    }
  }
}

class EmptyIcon(private val size: Int) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth() = size
  override fun getIconHeight() = size
  companion object {
    @JvmField val ICON_16 = EmptyIcon(16)
  }
}

class StatusText {
  class Line(val text: String, val attributes: SimpleTextAttributes, val listener: ActionListener?)
  val lines = mutableListOf<Line>()
  fun clear() = apply { lines.clear() }
  fun appendLine(text: String, attributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES, listener: ActionListener? = null) =
    apply { lines += Line(text, attributes, listener) }
  fun click(text: String) = lines.first { it.text == text }.listener?.actionPerformed(ActionEvent(this, 0, text))
}

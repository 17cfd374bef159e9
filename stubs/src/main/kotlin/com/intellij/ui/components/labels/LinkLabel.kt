// Stand-in for the IDE platform's link label: only the members this project calls.
package com.intellij.ui.components.labels

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JLabel

interface LinkListener<T> {
  fun linkSelected(label: LinkLabel<T>?, data: T?)
}

open class LinkLabel<T>(text: String, icon: Icon?, private val listener: LinkListener<T>?) : JLabel(text, icon, LEFT) {
  init {
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) { doClick() }
    })
  }

  fun doClick() = listener?.linkSelected(this, null)
}

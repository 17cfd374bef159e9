// Stand-in for the IDE platform's border layout panel: only the members this project calls.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

open class BorderLayoutPanel : JPanel(BorderLayout()) {
  fun addToTop(component: Component) = apply { add(component, BorderLayout.NORTH) }
}

// Stand-in for the IDE platform's actionSystem.ex: only the members this project calls.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.util.messages.Topic
import java.awt.image.BufferedImage
import javax.swing.GrayFilter
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JComponent

interface ActionRuntimeRegistrar {
  fun replaceAction(actionId: String, newAction: AnAction)
}

interface AnActionListener {
  fun beforeEditorTyping(c: Char, dataContext: DataContext) {}
  companion object {
    @JvmField val TOPIC = Topic("action changes", AnActionListener::class.java)
  }
}

interface CustomComponentAction {
  fun createCustomComponent(presentation: Presentation): JComponent
}

open class ActionButtonLook {
  /**
   * Grays a painted copy of the icon through Swing's GrayFilter, where the platform asks
   * IconLoader for the disabled icon.
   */
  open fun getDisabledIcon(icon: Icon): Icon {
    val img = BufferedImage(maxOf(1, icon.iconWidth), maxOf(1, icon.iconHeight), BufferedImage.TYPE_INT_ARGB)
    icon.paintIcon(null, img.createGraphics(), 0, 0)
    return ImageIcon(GrayFilter.createDisabledImage(img))
  }
  companion object {
    @JvmField val SYSTEM_LOOK = ActionButtonLook()
  }
}

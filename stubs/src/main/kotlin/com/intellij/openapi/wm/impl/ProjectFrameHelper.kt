// Stand-in for the IDE platform's project frame: only the members this project calls.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import java.awt.Component
import java.awt.FlowLayout
import java.awt.GraphicsEnvironment
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.WeakHashMap
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.Timer

class ProjectFrameHelper(val project: Project?, val frame: Component) {
  init {
    synchronized(helpers) { helpers[frame] = this }
  }

  companion object {
    private val helpers = WeakHashMap<Component, ProjectFrameHelper>()

    fun getFrameHelper(window: Component?): ProjectFrameHelper? = synchronized(helpers) { helpers[window] }

    /** A frame with the toolbar group's actions (buttons, or the actions' own components), updated twice a second. */
    fun showFrame(project: Project, toolbarGroupId: String, closeActionId: String) {
      if (GraphicsEnvironment.isHeadless()) return
      val context = SimpleDataContext.getProjectContext(project)
      val run = { action: AnAction -> ActionManager.getInstance().tryToExecute(action, "MainToolbar", context) }
      val frame = JFrame(project.name)
      frame.contentPane.layout = FlowLayout()
      // Each child becomes one flat component, so a separator or subgroup gets a plain button,
      // while a platform toolbar draws separators as gaps and shows groups' actions.
      val toolbar = (ActionManager.getInstance().getAction(toolbarGroupId) as DefaultActionGroup).getChildren(null).map { action ->
        val presentation = action.templatePresentation.clone()
        val component = (action as? CustomComponentAction)?.createCustomComponent(presentation)
          ?: JButton(presentation.text).apply { addActionListener { run(action) } }
        frame.contentPane.add(component)
        Triple(action, presentation, component)
      }
      val update = Timer(500) {
        for ((action, presentation, component) in toolbar) {
          action.update(AnActionEvent(context, "MainToolbar", presentation))
          component.isEnabled = presentation.isEnabled
          if (component.isVisible != presentation.isVisible) { component.isVisible = presentation.isVisible; frame.pack() }
        }
      }
      frame.defaultCloseOperation = JFrame.DO_NOTHING_ON_CLOSE
      frame.addWindowListener(object : WindowAdapter() {
        override fun windowClosing(e: WindowEvent) { run(ActionManager.getInstance().getAction(closeActionId)!!) }
      })
      project.lifetime.onTermination { update.stop(); frame.dispose() }
      ProjectFrameHelper(project, frame)
      update.initialDelay = 0
      update.start()
      frame.pack()
      frame.isVisible = true
    }
  }
}

// Stand-in for the IDE platform's project frame: only the members this project calls.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.SimpleDataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import java.awt.Component
import java.awt.GraphicsEnvironment
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.WeakHashMap
import javax.swing.JButton
import javax.swing.JFrame

class ProjectFrameHelper(val project: Project?, val frame: Component) {
  init {
    synchronized(helpers) { helpers[frame] = this }
  }

  companion object {
    private val helpers = WeakHashMap<Component, ProjectFrameHelper>()

    fun getFrameHelper(window: Component?): ProjectFrameHelper? = synchronized(helpers) { helpers[window] }

    fun showFrame(project: Project, actionId: String) {
      if (GraphicsEnvironment.isHeadless()) return
      val action = ActionManager.getInstance().getAction(actionId)!!
      val run = { ActionManager.getInstance().tryToExecute(action, "MainToolbar", SimpleDataContext.getProjectContext(project)) }
      val frame = JFrame(project.name)
      frame.contentPane.add(JButton(action.templatePresentation.text).apply { addActionListener { run() } })
      frame.defaultCloseOperation = JFrame.DO_NOTHING_ON_CLOSE
      frame.addWindowListener(object : WindowAdapter() {
        override fun windowClosing(e: WindowEvent) { run() }
      })
      project.lifetime.onTermination { frame.dispose() }
      ProjectFrameHelper(project, frame)
      frame.pack()
      frame.isVisible = true
    }
  }
}

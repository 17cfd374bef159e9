package com.jetbrains.thinclient.portForwarding

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.SessionPortForwarding
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.thinclient.IntellijClientBundle
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

/** Tells, above a terminal, which host port the session forwards to which local one; gone when [lifetime] ends. */
class ThinClientPortForwardingPanelWidget(project: Project, lifetime: Lifetime, session: SessionPortForwarding) : JPanel(BorderLayout()) {
  init {
    add(JLabel(IntellijClientBundle.message("terminal.port.forwarding", session.hostPort.toString(), session.localPort.toString())))
    lifetime.onTermination { parent?.run { remove(this@ThinClientPortForwardingPanelWidget); revalidate() } }
  }
}

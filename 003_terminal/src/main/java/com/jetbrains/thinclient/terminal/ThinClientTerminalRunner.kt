/*
 * Creates terminal tabs whose shell session is driven by a shared session model instead of a local
 * process, and keeps each tab's title, size and scroll position in step with that model.
 * createShellTerminalWidget either returns a no-access tab or builds a shell widget. Once that
 * widget's tty connector exists, it binds the title, size and scroll, applies the initial state
 * once, and adds port forwarding and closed-session notices above the terminal. Each binding is
 * tied to the process lifetime. Resizes reach the model only while the connector holds size
 * control, which it loses for good once a remote size arrives.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.execution.ExecutionBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.RdEventSource
import com.intellij.openapi.rd.advise
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.TerminalTitle
import com.intellij.terminal.TerminalTitleListener
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jediterm.core.util.TermSize
import com.jediterm.terminal.ProcessTtyConnector
import com.jediterm.terminal.RequestOrigin
import com.jediterm.terminal.TtyConnector
import com.jediterm.terminal.TerminalDisplay
import com.jediterm.terminal.model.JediTerminal
import com.jediterm.terminal.model.StyleState
import com.jediterm.terminal.model.TerminalTextBuffer
import com.intellij.ui.ScrollPaneFactory
import com.jetbrains.codeWithMe.model.RdTerminalSessionOrigin
import com.jetbrains.codeWithMe.model.RdTerminalSize
import com.jetbrains.codeWithMe.model.RdTerminalTitle
import com.jetbrains.codeWithMe.model.SessionPortForwarding
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.thinclient.IntellijClientBundle
import com.jetbrains.thinclient.execution.terminal.setInitialState
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingPanelWidget
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants
import javax.swing.event.ChangeListener
import kotlin.text.Charsets
import org.jetbrains.plugins.terminal.AbstractTerminalRunner
import org.jetbrains.plugins.terminal.ShellStartupOptions
import org.jetbrains.plugins.terminal.ShellTerminalWidget
import org.jetbrains.plugins.terminal.TerminalTabState
import org.jetbrains.plugins.terminal.TerminalToolWindowManager
import org.jetbrains.plugins.terminal.ui.TerminalContainer

internal class ThinClientTerminalRunner(project: Project) : AbstractTerminalRunner<ThinClientTerminalProcess>(project) {

  override fun getDefaultTabTitle(): String {
    return IntellijClientBundle.message("terminal.session.tab.name")
  }

  /**
   * When access is refused, returns the no-access tab's widget. Otherwise it closes an open
   * no-access tab and returns a shell widget whose bindings are set up later, inside
   * executeWithTtyConnector.
   */
  override fun createShellTerminalWidget(parent: Disposable, startupOptions: ShellStartupOptions): TerminalWidget {
    // A no-access tab is shown when the directory is not remote and the client lacks full terminal
    // access, or when the directory is the host's private one, whatever the access level.
    if (!ThinClientTerminalHost.isRemoteDirectory(startupOptions.workingDirectory) && !ThinClientPermissionHost.getInstance().hasFullAccessToTerminal() ||
        startupOptions.workingDirectory == ThinClientTerminalHost.followPrivateTerminalDir) {
      val tab = NoAccessTab(project, settingsProvider, parent)
      // The flag tells the tab whether the refusal comes from the host's private directory rather
      // than from the access level.
      tab.updateEmptyText(startupOptions.workingDirectory == ThinClientTerminalHost.followPrivateTerminalDir)
      return tab.asNewWidget()
    }
    else {
      // Close the no-access tab if it is open
      val manager = TerminalToolWindowManager.getInstance(project)
      // findNoAccessTab returns only the first matching tab, so at most one no-access tab is
      // closed per call.
      manager.findNoAccessTab()?.closeAndHide()
    }

    val widget = object : ShellTerminalWidget(project, settingsProvider, parent) {

      // The terminal component is wrapped once into a scroll pane without scroll bars.
      private var component: JComponent? = null

      // Wraps only once, so every call returns the same scroll pane, which bindTerminalSize later
      // casts to JScrollPane.
      override fun getComponent(): JComponent {
        if (component == null) {
          component = ScrollPaneFactory.createScrollPane(super.getComponent(), ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER)
        }
        return component!!
      }

      // Focus goes to the inner terminal component, not to the scroll pane wrapper around it.
      override fun getPreferredFocusableComponent(): JComponent {
        return super.getComponent()
      }

      // Device status and device attributes requests are ignored.
      override fun createTerminal(display: TerminalDisplay?, textBuffer: TerminalTextBuffer?,
                                  initialStyleState: StyleState?): JediTerminal {
        return object : JediTerminal(display, textBuffer, initialStyleState) {
          override fun deviceStatusReport(s: String?) { }

          override fun deviceAttributes(response: ByteArray?) { }
        }
      }
    }

    widget.terminalTitle.change {
      // Disable tab title changes based on terminal output.
      // The tab title is taken from the session model.
      setTrackTerminalApplicationTitleChanges(false)
    }
    // The block runs once the connector is available; the cast relies on createTtyConnector below
    // always producing a ThinClientTtyConnector.
    widget.executeWithTtyConnector { ttyConnector: TtyConnector ->
      val connector = ttyConnector as ThinClientTtyConnector
      val terminalTitle = widget.terminalTitle
      bindTerminalTitle(terminalTitle, connector.process.lifetime, connector.process.model.title)
      bindTerminalSize(connector, widget)
      bindTerminalScroll(connector, widget)

      // Clearing the property after use means the state is applied once, and only a new non-null
      // value applies it again.
      connector.process.model.initialState.adviseNotNull(connector.process.lifetime) { state ->
        setInitialState(widget, state)
        connector.process.model.initialState.set(null)
      }

      val terminalUpperPanel = BorderLayoutPanel()
      // The upper panel holds the port forwarding widget at its top and the closed-session notice
      // at its south edge.
      widget.asNewWidget().addNotification(terminalUpperPanel, widget.asNewWidget())

      // viewNotNull gives each non-null session its own nested lifetime, and the port forwarding
      // widget built for it is bound to that lifetime.
      connector.process.model.portForwardingSession.viewNotNull(connector.process.lifetime) { lifetime, portForwardingSession ->
        setupPortForwardingPanel(terminalUpperPanel, portForwardingSession, lifetime)
      }

      // The notice is removed when the lifetime passed by whenTrue terminates.
      connector.process.model.closed.whenTrue(connector.process.lifetime) { lifetime ->
        showTerminalClosedNotification(lifetime, terminalUpperPanel)
      }
    }

    return widget.asNewWidget()
  }

  private fun setupPortForwardingPanel(terminalUpperPanel: BorderLayoutPanel,
                                       portForwardingSession: SessionPortForwarding,
                                       lifetime: Lifetime) {
    val portForwardingWidget = ThinClientPortForwardingPanelWidget(project, lifetime, portForwardingSession)
    terminalUpperPanel.addToTop(portForwardingWidget)
  }

  /**
   * Two-way binding. Non-null model titles overwrite the local title, and local title changes are
   * written back to the model. On write-back only the user-defined title comes from the local
   * side. The application and default titles keep the model's values when present, with the bundle
   * default as the last fallback. Example: model (null, "vim", "zsh") plus a local rename to
   * "build" gives ("build", "vim", "zsh").
   */
  private fun bindTerminalTitle(terminalTitle: TerminalTitle,
                                lifetime: Lifetime,
                                property: IProperty<RdTerminalTitle?>) {
    property.advise(lifetime) { title, _ ->
      if (title == null) return@advise
      terminalTitle.change {
        userDefinedTitle = title.userDefinedTitle
        applicationTitle = title.applicationTitle
        defaultTitle = title.defaultTitle
      }
    }

    // The listener is registered with a disposable nested in the lifetime, so it is dropped when
    // the lifetime ends.
    terminalTitle.addTitleListener(object : TerminalTitleListener {
      override fun onTitleChanged(terminalTitle: TerminalTitle) {
        val existingModel = property.value
        val model = RdTerminalTitle(
          terminalTitle.userDefinedTitle,
          existingModel?.applicationTitle ?: terminalTitle.applicationTitle,
          existingModel?.defaultTitle ?: terminalTitle.defaultTitle ?: ExecutionBundle.message("terminal.default.title")
        )
        property.set(model)
      }
    }, lifetime.createNestedDisposable("thin terminal"))
  }

  /**
   * Only remote size changes are applied. After the first one, this connector stops sending its
   * own resizes. The horizontal scroll bar is then always shown, so a host width wider than the
   * view can be scrolled.
   */
  private fun bindTerminalSize(connector: ThinClientTtyConnector, widget: ShellTerminalWidget) {
    val model = connector.process.model

    model.size.advise(connector.process.lifetime) { hostSize, source ->
      if (source == RdEventSource.Remote) {
        // We update terminal size from the property, it means that we have the host as the source of
        // truth for it and we don't want to send client requests about the resizes
        connector.sizeController = false
        val component = widget.component
        (component as? JScrollPane)?.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
        updateLocalTerminalSize(widget, hostSize)
      }
    }
  }

  /**
   * Example: a host size of 120x0 with a local 80x24 resizes to 120x24, while 0x0 leaves the
   * terminal unchanged. The panel is invalidated and repainted so the new size is shown.
   */
  private fun updateLocalTerminalSize(widget: ShellTerminalWidget, hostSize: RdTerminalSize) {
    // An empty host size is ignored; a zero dimension keeps the local one.
    if (hostSize.width == 0 && hostSize.height == 0) return
    val width = if (hostSize.width > 0) hostSize.width else widget.terminal.terminalWidth
    val height = if (hostSize.height > 0) hostSize.height else widget.terminal.terminalHeight
    widget.terminal.resize(TermSize(width, height), RequestOrigin.User)
    widget.terminalPanel.invalidate()
    widget.terminalPanel.repaint()
  }

  /**
   * Remote scroll values move the local vertical scroll model. Every change of that model,
   * whatever its cause, is written back to the scroll property by the change listener. The
   * listener is removed when the process lifetime terminates.
   */
  private fun bindTerminalScroll(connector: ThinClientTtyConnector, widget: ShellTerminalWidget) {
    val model = connector.process.model
    val lifetime = connector.process.lifetime
    val verticalScrollModel = widget.terminalPanel.verticalScrollModel
    model.scroll.advise(lifetime) { hostScroll, origin ->
      if (origin != RdEventSource.Remote) return@advise
      verticalScrollModel.setValue(hostScroll)
    }

    val listener = ChangeListener {
      model.scroll.set(verticalScrollModel.value)
    }
    verticalScrollModel.addChangeListener(listener)
    connector.process.lifetime.onTermination { verticalScrollModel.removeChangeListener(listener) }
  }

  /**
   * Adds a warning bar at the south of the given panel and removes it, followed by a revalidate,
   * when the lifetime terminates.
   */
  private fun showTerminalClosedNotification(lifetime: Lifetime, widget: JPanel) {
    val panel = EditorNotificationPanel(JBUI.CurrentTheme.Validator.warningBackgroundColor())
    panel.text = IntellijClientBundle.message("terminal.message.terminal.closed")
    widget.add(panel, BorderLayout.SOUTH)
    lifetime.onTermination {
      widget.remove(panel)
      widget.revalidate()
    }
  }

  /**
   * From the options, only the working directory is passed to the process.
   */
  override fun createProcess(options: ShellStartupOptions): ThinClientTerminalProcess {
    return ThinClientTerminalProcess(project, options.workingDirectory)
  }

  /**
   * A remote directory saved in the tab state is returned as is; any other directory falls back to
   * the base runner's result.
   */
  override fun getCurrentWorkingDir(state: TerminalTabState?): String? {
    return if (ThinClientTerminalHost.isRemoteDirectory(state?.myWorkingDirectory)) {
        state!!.myWorkingDirectory
      }
      else {
        super.getCurrentWorkingDir(state)
      }
  }

  override fun createTtyConnector(process: ThinClientTerminalProcess): TtyConnector {
    return ThinClientTtyConnector(process)
  }

  /**
   * Connector over the session process using UTF-8. It always reports itself as connected and
   * forwards resizes to the model only while sizeController is true.
   */
  private class ThinClientTtyConnector(val process: ThinClientTerminalProcess) :
    ProcessTtyConnector(process, Charsets.UTF_8) {

    @Volatile
    var sizeController: Boolean = process.model.origin == RdTerminalSessionOrigin.Client

    override fun getName(): String = IntellijClientBundle.message("terminal.session.tab.name")

    override fun isConnected(): Boolean = true

    /**
     * Columns become the model width and rows become its height, matching how
     * updateLocalTerminalSize reads them back.
     */
    override fun resize(termSize: TermSize) {
      if (sizeController) {
        process.model.size.set(RdTerminalSize(termSize.columns, termSize.rows))
      }
    }
  }
}

/**
 * Returns the container of the first terminal widget whose JediTerm widget is a NoAccessTab, or
 * null when there is none.
 */
fun TerminalToolWindowManager.findNoAccessTab(): TerminalContainer? =
  terminalWidgets
    .find { JBTerminalWidget.asJediTermWidget(it) is NoAccessTab }
    ?.let { widget ->  getContainer(widget) }

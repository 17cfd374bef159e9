// Stand-in for the terminal plug-in (tool window manager, runners, runner factory): only the members this project calls.
package org.jetbrains.plugins.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.terminal.JBTerminalWidget
import com.intellij.terminal.ui.TerminalWidget
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.openapi.wm.ToolWindow
import com.jediterm.terminal.ProcessTtyConnector
import com.jediterm.terminal.TtyConnector
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import org.jetbrains.plugins.terminal.ui.TerminalContainer

open class JBTerminalSystemSettingsProvider

class ShellStartupOptions(val workingDirectory: String?)

class TerminalTabState {
  @JvmField var myWorkingDirectory: String? = null
}

/** Makes a tab's widget, then its process and connector, and starts the widget on it. */
abstract class AbstractTerminalRunner<T : Process>(val project: Project) {
  val settingsProvider = JBTerminalSystemSettingsProvider()

  abstract fun createProcess(options: ShellStartupOptions): T
  abstract fun createTtyConnector(process: T): TtyConnector
  open fun getDefaultTabTitle(): String = "Local"
  open fun getCurrentWorkingDir(state: TerminalTabState?): String? = state?.myWorkingDirectory ?: project.basePath

  open fun createShellTerminalWidget(parent: Disposable, startupOptions: ShellStartupOptions): TerminalWidget =
    ShellTerminalWidget(project, settingsProvider, parent).asNewWidget()

  fun startShellTerminalWidget(parent: Disposable, options: ShellStartupOptions): TerminalWidget {
    val widget = createShellTerminalWidget(parent, options)
    JBTerminalWidget.asJediTermWidget(widget)!!.start(createTtyConnector(createProcess(options)))
    return widget
  }
}

class LocalTerminalDirectRunner(project: Project) : AbstractTerminalRunner<Process>(project) {
  /**
   * This stub starts the shell as a plain child process from $SHELL, or /bin/sh when that is
   * unset, with stderr merged into stdout, while the terminal plug-in's runner starts the shell
   * under a pseudo-terminal.
   */
  override fun createProcess(options: ShellStartupOptions): Process =
    ProcessBuilder(System.getenv("SHELL") ?: "/bin/sh").directory(options.workingDirectory?.let(::File)?.takeIf { it.isDirectory })
      .redirectErrorStream(true).start()

  override fun createTtyConnector(process: Process): TtyConnector = object : ProcessTtyConnector(process, Charsets.UTF_8) {}
}

/** The first `<runnerFactory>` (terminal plug-in namespace) is used. */
open class DefaultTerminalRunnerFactory {
  open fun create(project: Project): AbstractTerminalRunner<*> = LocalTerminalDirectRunner(project)
  open fun createLocalRunner(project: Project): AbstractTerminalRunner<*> = LocalTerminalDirectRunner(project)

  companion object {
    val EP_NAME = ExtensionPointName<DefaultTerminalRunnerFactory>("org.jetbrains.plugins.terminal.runnerFactory")
  }
}

class TerminalTabContent(val component: JComponent, @Volatile var displayName: String) : Content

class TerminalContentManager : ContentManager {
  @Volatile var selected: Content? = null
  override fun setSelectedContent(content: Content) { selected = content }
}

/** The terminal tool window: one tab per widget, each made through the runner factory's runner. */
@Service(Service.Level.PROJECT)
class TerminalToolWindowManager(private val project: Project) {
  private val containers = CopyOnWriteArrayList<TerminalContainer>()
  private val contentManager = TerminalContentManager()
  val toolWindow: ToolWindow = object : ToolWindow { override val contentManager get() = this@TerminalToolWindowManager.contentManager }
  val terminalWidgets get() = containers.map { it.terminalWidget }

  fun getContainer(widget: TerminalWidget) = containers.firstOrNull { it.terminalWidget === widget }

  private fun runner() = (DefaultTerminalRunnerFactory.EP_NAME.extensionList.firstOrNull() ?: DefaultTerminalRunnerFactory()).create(project)

  fun createNewSession() { val runner = runner(); createTab(runner, runner.getCurrentWorkingDir(null), null, true) }

  /**
   * This stub ignores deferSessionStart and always starts the shell at once, while in the terminal
   * plug-in that flag can postpone starting the shell session.
   */
  fun createShellWidget(workingDirectory: String?, tabName: String?, requestFocus: Boolean, deferSessionStart: Boolean): TerminalWidget =
    createTab(runner(), workingDirectory, tabName, requestFocus)

  fun createLocalShellWidget(workingDirectory: String?, tabName: String?, requestFocus: Boolean): TerminalWidget =
    createTab(runner(), workingDirectory, tabName, requestFocus)

  private fun createTab(runner: AbstractTerminalRunner<*>, workingDirectory: String?, tabName: String?, requestFocus: Boolean): TerminalWidget {
    val tabDisposable = Disposer.newDisposable().also { Disposer.register(project, it) }
    val widget = runner.startShellTerminalWidget(tabDisposable, ShellStartupOptions(workingDirectory))
    val title = widget.terminalTitle
    title.change { if (defaultTitle == null) defaultTitle = tabName ?: runner.getDefaultTabTitle() }
    val content = TerminalTabContent(widget.component, title.buildTitle())
    title.addTitleListener({ content.displayName = it.buildTitle() }, tabDisposable)
    val container = TerminalContainer(content, widget) { Disposer.dispose(tabDisposable) }
    containers += container
    Disposer.register(tabDisposable) {
      containers -= container
      if (contentManager.selected === content) contentManager.selected = containers.lastOrNull()?.content
    }
    if (requestFocus) contentManager.setSelectedContent(content)
    return widget
  }

  companion object {
    fun getInstance(project: Project): TerminalToolWindowManager = project.service()
  }
}

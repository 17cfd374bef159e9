// Stand-in for the IDE terminal's title, panel and widget face: only the members this project calls.
package com.intellij.terminal

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.terminal.ui.TerminalWidget
import com.jediterm.terminal.TerminalDisplay
import java.awt.BorderLayout
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.BoxLayout
import javax.swing.DefaultBoundedRangeModel
import javax.swing.JComponent
import javax.swing.JPanel

fun interface TerminalTitleListener {
  fun onTitleChanged(terminalTitle: TerminalTitle)
}

/** The user's title, else the application's, else the default; listeners hear each change. */
class TerminalTitle {
  class State {
    var userDefinedTitle: String? = null
    var applicationTitle: String? = null
    var defaultTitle: String? = null
    var trackApplicationTitle = true
    fun setTrackTerminalApplicationTitleChanges(track: Boolean) { trackApplicationTitle = track }
  }

  private val state = State()
  private val listeners = CopyOnWriteArrayList<TerminalTitleListener>()
  val userDefinedTitle get() = state.userDefinedTitle
  val applicationTitle get() = state.applicationTitle
  val defaultTitle get() = state.defaultTitle
  private val all get() = listOf(userDefinedTitle, applicationTitle, defaultTitle)

  fun buildTitle() = all.firstNotNullOfOrNull { it } ?: ""

  fun change(block: State.() -> Unit) {
    val before = all
    synchronized(state) { state.block() }
    if (before != all) listeners.forEach { it.onTitleChanged(this) }
  }

  fun addTitleListener(listener: TerminalTitleListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable) { listeners -= listener }
  }
}

/**
 * An empty panel that draws no terminal text, unlike the platform's panel.
 */
class JBTerminalPanel : JPanel(), TerminalDisplay {
  val verticalScrollModel = DefaultBoundedRangeModel()
}

/** The [TerminalWidget] face of a [JBTerminalWidget]: its component under the notifications. */
class TerminalWidgetAdapter(val widget: JBTerminalWidget) : TerminalWidget {
  private val notifications = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }
  override val component: JComponent by lazy { JPanel(BorderLayout()).apply { add(notifications, BorderLayout.NORTH); add(widget.component) } }
  override val terminalTitle get() = widget.terminalTitle

  override fun addNotification(notificationComponent: JComponent, parentDisposable: Disposable) {
    notifications.add(notificationComponent)
    Disposer.register(parentDisposable) { notifications.remove(notificationComponent) }
  }

  override fun dispose() {}
}

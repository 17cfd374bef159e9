// Stand-in for the IDE terminal widget: only the members this project calls.
package com.intellij.terminal;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.terminal.ui.TerminalWidget;
import com.jediterm.terminal.TerminalDisplay;
import com.jediterm.terminal.TtyConnector;
import com.jediterm.terminal.model.*;
import com.jediterm.terminal.ui.TerminalPanelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JComponent;
import org.jetbrains.plugins.terminal.JBTerminalSystemSettingsProvider;

/** Once started on a connector, a reader thread prints the process output. */
public class JBTerminalWidget implements Disposable {
  private final JBTerminalPanel myPanel = new JBTerminalPanel();
  private final TerminalTitle myTitle = new TerminalTitle();
  private final TerminalTextBuffer myTextBuffer = new TerminalTextBuffer();
  private final TerminalWidgetAdapter myNewWidget = new TerminalWidgetAdapter(this);
  private final List<Consumer<TtyConnector>> myWaiting = new ArrayList<>();
  private JediTerminal myTerminal;
  private TtyConnector myConnector;

  /**
   * This stub ignores the project and the settings provider, which IntelliJ's widget uses to set
   * up its terminal panel and settings.
   */
  public JBTerminalWidget(Project project, JBTerminalSystemSettingsProvider settingsProvider, Disposable parent) {
    Disposer.register(parent, this);
    Disposer.register(this, myNewWidget);
  }

  public static JBTerminalWidget asJediTermWidget(TerminalWidget widget) {
    return widget instanceof TerminalWidgetAdapter ? ((TerminalWidgetAdapter)widget).getWidget() : null;
  }

  public TerminalWidget asNewWidget() { return myNewWidget; }
  public JComponent getComponent() { return myPanel; }
  public JComponent getPreferredFocusableComponent() { return myPanel; }
  public JBTerminalPanel getTerminalPanel() { return myPanel; }
  public TerminalTitle getTerminalTitle() { return myTitle; }
  public TerminalTextBuffer getTerminalTextBuffer() { return myTextBuffer; }
  public TtyConnector getTtyConnector() { return myConnector; }

  public synchronized JediTerminal getTerminal() {
    if (myTerminal == null) myTerminal = createTerminal(myPanel, myTextBuffer, new StyleState());
    return myTerminal;
  }

  protected JediTerminal createTerminal(TerminalDisplay display, TerminalTextBuffer textBuffer, StyleState initialStyleState) {
    return new JediTerminal(display, textBuffer, initialStyleState);
  }

  /**
   * This stub drops the listener, whereas JediTerm hands it to the terminal panel so that title
   * changes reach it.
   */
  public void setTerminalPanelListener(TerminalPanelListener terminalPanelListener) { }

  protected TerminalPanelListener getWithDisabledOnTitleChange(TerminalPanelListener listener) { return title -> { }; }

  public void executeWithTtyConnector(Consumer<TtyConnector> consumer) {
    synchronized (myWaiting) {
      if (myConnector == null) { myWaiting.add(consumer); return; }
    }
    consumer.accept(myConnector);
  }

  public void start(TtyConnector connector) {
    getTerminal().setTtyConnector(connector);
    List<Consumer<TtyConnector>> waiting;
    synchronized (myWaiting) { myConnector = connector; waiting = new ArrayList<>(myWaiting); }
    waiting.forEach(c -> c.accept(connector));
    Thread reader = new Thread(() -> {
      char[] buf = new char[4096];
      try {
        for (int n; (n = connector.read(buf, 0, buf.length)) >= 0; ) getTerminal().writeOutput(new String(buf, 0, n));
      }
      catch (Exception ignored) { }
    }, "terminal output");
    reader.setDaemon(true);
    reader.start();
  }

  @Override
  public void dispose() { if (myConnector != null) myConnector.close(); }
}

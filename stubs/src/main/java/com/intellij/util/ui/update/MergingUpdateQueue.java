// Stand-in for the IDE platform's MergingUpdateQueue: only the members this project calls (Java: callers use both property and setter forms).
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Alarm;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import javax.swing.JComponent;
import javax.swing.JPanel;

// Runs the queued updates on the Swing thread mergingTimeSpan ms after the first (with restartTimerOnAdd: the last) was queued;
// an update with the identity of a queued one replaces it. The activation component is not waited for.
public class MergingUpdateQueue implements Disposable {
  public static final JComponent ANY_COMPONENT = new JPanel();

  private final String name;
  private int mergingTimeSpan;
  private boolean restartTimerOnAdd;
  private final Alarm alarm = new Alarm(this);
  private final LinkedHashMap<Object, Update> pending = new LinkedHashMap<>();

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, null);
  }

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent) {
    this.name = name;
    this.mergingTimeSpan = mergingTimeSpan;
    if (parent != null) Disposer.register(parent, this);
  }

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent,
                            JComponent activationComponent, boolean executeInDispatchThread) {
    this(name, mergingTimeSpan, isActive, modalityStateComponent, parent);
  }

  public int getMergingTimeSpan() { return mergingTimeSpan; }
  public void setMergingTimeSpan(int span) { mergingTimeSpan = span; }
  public boolean getRestartTimerOnAdd() { return restartTimerOnAdd; }
  public void setRestartTimerOnAdd(boolean value) { restartTimerOnAdd = value; }

  public void queue(Update update) {
    synchronized (pending) {
      boolean idle = pending.isEmpty();
      pending.remove(update.identity);
      pending.put(update.identity, update);
      if (restartTimerOnAdd) alarm.cancelAllRequests();
      if (idle || restartTimerOnAdd) alarm.addRequest(this::flush, mergingTimeSpan);
    }
  }

  public void flush() {
    ArrayList<Update> toRun;
    synchronized (pending) {
      toRun = new ArrayList<>(pending.values());
      pending.clear();
    }
    for (Update u : toRun) if (!u.isDisposed()) u.run();
  }

  @Override
  public void dispose() {}

  @Override
  public String toString() { return name; }
}

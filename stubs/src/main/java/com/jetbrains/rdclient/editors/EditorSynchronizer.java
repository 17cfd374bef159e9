// Stand-in for the client's editor synchronizer contract: only the members this project calls.
package com.jetbrains.rdclient.editors;

import com.jetbrains.rider.model.RdEditorVersion;

/** Keeps one editor in step with its text control on the host. Java, because callers read getVersion() as a property. */
public interface EditorSynchronizer extends TextControlSynchronizer {
  RdEditorVersion getVersion();

  Suppressor getSuppressor();
}

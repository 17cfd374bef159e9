// Stand-in for file type: only the members this project calls.
package com.intellij.openapi.fileTypes;

public interface FileType {
  String getName();
  String getDescription();
  String getDefaultExtension();
  javax.swing.Icon getIcon();
  boolean isReadOnly();
  String getCharset(com.intellij.openapi.vfs.VirtualFile f, byte[] content);
}

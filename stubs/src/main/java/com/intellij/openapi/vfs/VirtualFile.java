// Stand-in for virtual file: only the members this project calls.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import java.io.*;

public abstract class VirtualFile {
  public abstract String getName();
  public abstract String getPath();
  public abstract byte[] contentsToByteArray();
  public String getPresentableName() { return getName(); }
  public VirtualFileSystem getFileSystem() { return null; }
  /**
   * With no file system, which is the default in this stub, the URL gets the scheme mock; in
   * IntelliJ getFileSystem is abstract and never returns null.
   */
  public String getUrl() { return (getFileSystem() == null ? "mock" : getFileSystem().getProtocol()) + "://" + getPath(); }
  /**
   * This stub always returns null, whereas IntelliJ looks the type up in the file type registry.
   */
  public FileType getFileType() { return null; }
  public boolean isWritable() { return true; }
  public boolean isDirectory() { return false; }
  public boolean isValid() { return true; }
  public VirtualFile getParent() { return null; }
  public VirtualFile[] getChildren() { return null; }
  public long getTimeStamp() { return 0; }
  public long getModificationStamp() { return 0; }
  public long getLength() { return contentsToByteArray().length; }
  public InputStream getInputStream() { return new ByteArrayInputStream(contentsToByteArray()); }
  public void refresh(boolean async, boolean recursive, Runnable after) {}
  public OutputStream getOutputStream(Object r, long stamp, long time) { throw new UnsupportedOperationException(); }
  public void rename(Object r, String name) { throw new UnsupportedOperationException(); }
  public void setBinaryContent(byte[] c, long stamp, long time) { setBinaryContent(c, stamp, time, this); }
  public void setBinaryContent(byte[] c, long stamp, long time, Object r) { throw new UnsupportedOperationException(); }
}

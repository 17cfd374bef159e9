// Stand-in for PSI file: only the members this project calls.
package com.intellij.psi;

public interface PsiFile extends PsiFileSystemItem {
  com.intellij.openapi.fileTypes.FileType getFileType();
}

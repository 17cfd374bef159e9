// Stand-in for PSI file or directory: only the members this project calls.
package com.intellij.psi;

public interface PsiFileSystemItem extends PsiElement {
  String getName();
  boolean isDirectory();
  com.intellij.openapi.vfs.VirtualFile getVirtualFile();
  void checkSetName(String name);
  boolean processChildren(com.intellij.psi.search.PsiElementProcessor<PsiFileSystemItem> p);
}

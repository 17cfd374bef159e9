// Stand-in for PSI directory: only the members this project calls.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory getParentDirectory();
  PsiDirectory findSubdirectory(String n);
  PsiFile findFile(String n);
  PsiDirectory[] getSubdirectories();
  PsiFile[] getFiles();
  PsiFile createFile(String n);
  void checkCreateFile(String n);
  PsiDirectory createSubdirectory(String n);
  void checkCreateSubdirectory(String n);
  PsiFile copyFileFrom(String n, PsiFile f);
}

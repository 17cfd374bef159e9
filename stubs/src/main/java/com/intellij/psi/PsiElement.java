// Stand-in for PSI element: only the members this project calls.
package com.intellij.psi;

public interface PsiElement {
  com.intellij.openapi.project.Project getProject();
  PsiElement getParent();
  PsiFile getContainingFile();
  boolean isValid();
  void accept(PsiElementVisitor v);
}

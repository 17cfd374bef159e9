// Stand-in for copy, cut, paste and delete providers: only the members this project calls.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext

interface CopyProvider {
  fun performCopy(c: DataContext)
  fun isCopyEnabled(c: DataContext): Boolean
  fun isCopyVisible(c: DataContext): Boolean
}

interface CutProvider {
  fun performCut(c: DataContext)
  fun isCutEnabled(c: DataContext): Boolean
  fun isCutVisible(c: DataContext): Boolean
}

interface PasteProvider {
  fun performPaste(c: DataContext)
  fun isPastePossible(c: DataContext): Boolean
  fun isPasteEnabled(c: DataContext): Boolean
}

interface DeleteProvider {
  fun deleteElement(c: DataContext)
  fun canDeleteElement(c: DataContext): Boolean
}

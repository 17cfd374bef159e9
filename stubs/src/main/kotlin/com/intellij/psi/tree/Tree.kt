// Stand-in for element types and token sets: only the members this project calls.
package com.intellij.psi.tree

import com.intellij.lang.ASTNode
import com.intellij.lang.Language

open class IElementType(val debugName: String, val language: Language?)

open class IFileElementType(debugName: String, language: Language?) : IElementType(debugName, language) {
  open fun parseContents(chameleon: ASTNode): ASTNode? = null
}

class TokenSet {
  companion object {
    @JvmField val EMPTY = TokenSet()
  }
}

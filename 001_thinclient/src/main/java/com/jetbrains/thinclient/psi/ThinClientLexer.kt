/*
 * Lexes the whole requested range as a single ELEMENT token. After one advance the token type is
 * null, which ends lexing. An empty range yields no token.
 */
package com.jetbrains.thinclient.psi

import com.intellij.lexer.Lexer

/** One token over the whole range. */
class ThinClientLexer : Lexer() {
  private var start = 0
  private var end = 0

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) { start = startOffset; end = endOffset }
  override fun getTokenType() = ThinClientElementTypes.ELEMENT.takeIf { start < end }
  override fun getTokenStart() = start
  override fun getTokenEnd() = end
  override fun advance() { start = end }
}

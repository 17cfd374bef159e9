package com.jetbrains.thinclient.psi

import com.intellij.lexer.Lexer

/** One ELEMENT token over the whole range, like the one leaf the file is parsed into. */
class ThinClientLexer : Lexer() {
  private var start = 0
  private var end = 0

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    start = startOffset
    end = endOffset
  }

  override fun getTokenType() = if (start < end) ThinClientElementTypes.ELEMENT else null
  override fun getTokenStart() = start
  override fun getTokenEnd() = end
  override fun advance() {
    start = end
  }
}

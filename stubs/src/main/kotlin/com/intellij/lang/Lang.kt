// Stand-in for language, AST node and parser definition: only the members this project calls.
package com.intellij.lang

import com.intellij.lexer.Lexer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.*
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet

abstract class Language(val id: String)

interface ASTNode {
  val chars: CharSequence
}

interface ParserDefinition {
  fun createLexer(project: Project?): Lexer
  fun createParser(project: Project): Any
  fun getFileNodeType(): IFileElementType
  fun getWhitespaceTokens(): TokenSet
  fun getCommentTokens(): TokenSet
  fun getStringLiteralElements(): TokenSet
  fun createElement(node: ASTNode): PsiElement
  fun createFile(viewProvider: FileViewProvider): PsiFile
  fun spaceExistenceTypeBetweenTokens(left: ASTNode, right: ASTNode): SpaceRequirements

  /**
   * This stub defines only MAY, while the platform's enum also has MUST, MUST_NOT and
   * MUST_LINE_BREAK.
   */
  enum class SpaceRequirements { MAY }

  companion object {
    val EP_NAME = ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition")
  }
}

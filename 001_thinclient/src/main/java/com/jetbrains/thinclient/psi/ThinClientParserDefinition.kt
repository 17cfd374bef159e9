/*
 * Tells the platform how to build PSI for this language: which lexer and file class to create,
 * which node type marks the file root, and that there are no whitespace, comment or string tokens.
 */
package com.jetbrains.thinclient.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.lang.ParserDefinition.SpaceRequirements
import com.intellij.openapi.project.Project
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IFileElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiUtilCore

class ThinClientParserDefinition : ParserDefinition {
    override fun createLexer(project: Project?) = ThinClientLexer()
    override fun createFile(viewProvider: FileViewProvider) = ThinClientPsiFile(viewProvider)
    /**
     * Throws if reached, because the FILE type builds its tree in parseContents without a parser.
     */
    override fun createParser(project: Project): Nothing {
        error("trying to parse thin client file")
    }
    override fun getFileNodeType(): IFileElementType = ThinClientElementTypes.FILE
    override fun getWhitespaceTokens(): TokenSet = TokenSet.EMPTY
    override fun getCommentTokens(): TokenSet = TokenSet.EMPTY
    override fun getStringLiteralElements(): TokenSet = TokenSet.EMPTY
    /**
     * Every node maps to the shared null PSI element, not a typed wrapper.
     */
    override fun createElement(node: ASTNode): PsiElement = PsiUtilCore.NULL_PSI_ELEMENT
    override fun spaceExistenceTypeBetweenTokens(left: ASTNode, right: ASTNode) = SpaceRequirements.MAY
}

/*
 * Defines one leaf type and one file type; parsing a file wraps its entire text in a single leaf
 * instead of running a parser.
 */
package com.jetbrains.thinclient.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.IFileElementType
import com.jetbrains.thinclient.fs.ThinClientLanguage

object ThinClientElementTypes {
    val ELEMENT = IElementType("ThinClientElement", ThinClientLanguage)
    val FILE = object : IFileElementType("ThinClientFile", ThinClientLanguage) {
        // The chameleon's characters become one ThinClientPsiElement, so the tree is never deeper
        // than one leaf.
        override fun parseContents(chameleon: ASTNode): ASTNode? {
            return ThinClientPsiElement(chameleon.chars)
        }
    }
}

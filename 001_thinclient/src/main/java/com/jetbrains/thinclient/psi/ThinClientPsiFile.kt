/*
 * The PSI file for this language uses FILE as its root type, so its content becomes a single text
 * leaf, and it reports ThinClientFileType.
 */
package com.jetbrains.thinclient.psi

import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.impl.source.PsiFileImpl
import com.jetbrains.thinclient.fs.ThinClientFileType

class ThinClientPsiFile(viewProvider: FileViewProvider):
    PsiFileImpl(ThinClientElementTypes.FILE, ThinClientElementTypes.FILE, viewProvider) {
    companion object {
        private val LOG = Logger.getInstance(ThinClientPsiFile::class.java)
    }

    override fun getFileType() = ThinClientFileType

    override fun accept(visitor: PsiElementVisitor) {
        // Only visitFile is called, so visitors get no language-specific callback.
        visitor.visitFile(this)
    }
}

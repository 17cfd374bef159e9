/*
 * Gives every protocol file one shared file type, bound to ThinClientLanguage, with the
 * custom-file icon and no default extension.
 */
package com.jetbrains.thinclient.fs

import com.intellij.icons.AllIcons
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

object ThinClientFileType : LanguageFileType(ThinClientLanguage) {
    override fun getName(): String = "ThinClientFileType"

    override fun getDescription(): String = "Thin Client File Type"

    override fun getDefaultExtension(): String = ""

    override fun getIcon(): Icon? = AllIcons.FileTypes.Custom

    override fun isReadOnly(): Boolean = false

    /**
     * Returning null sets no fixed charset for these files.
     */
    override fun getCharset(file: VirtualFile, content: ByteArray?): String? = null
}

// Stand-in for language file type: only the members this project calls.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language

abstract class LanguageFileType(val language: Language) : FileType

/*
 * Declares the language that ThinClientFileType binds to, identified as "ThinClientLanguage".
 */
package com.jetbrains.thinclient.fs

import com.intellij.lang.Language

object ThinClientLanguage : Language("ThinClientLanguage")

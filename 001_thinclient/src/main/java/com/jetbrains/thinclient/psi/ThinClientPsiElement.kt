/*
 * A leaf PSI element that holds raw text under the ELEMENT type.
 */
package com.jetbrains.thinclient.psi

import com.intellij.psi.impl.source.tree.LeafPsiElement

class ThinClientPsiElement(val text: CharSequence): LeafPsiElement(ThinClientElementTypes.ELEMENT, text)

// Stand-in for cut element marker: only the members this project calls.
package com.intellij.openapi.ide

import com.intellij.openapi.extensions.ExtensionPointName

interface CutElementMarker {
  fun isCutElement(element: Any?): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<CutElementMarker>("com.intellij.cutElementMarker")
  }
}

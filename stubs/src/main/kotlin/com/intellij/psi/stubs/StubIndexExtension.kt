// Stand-in for stub index extension: only the members this project calls.
package com.intellij.psi.stubs

import com.intellij.openapi.extensions.ExtensionPointName

interface StubIndexExtension<K, P> {
  companion object {
    val EP_NAME = ExtensionPointName<StubIndexExtension<*, *>>("com.intellij.stubIndex")
  }
}

// Stand-in for the IDE platform's Disposable: only the members this project calls.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}

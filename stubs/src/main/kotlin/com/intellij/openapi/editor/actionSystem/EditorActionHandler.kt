// Stand-in for the platform's editor action handler: only the members this project calls.
package com.intellij.openapi.editor.actionSystem

abstract class EditorActionHandler

// Stand-in for the IDE platform's tool window contents: only the members this project calls.
package com.intellij.ui.content

interface Content

interface ContentManager {
  fun setSelectedContent(content: Content)
}

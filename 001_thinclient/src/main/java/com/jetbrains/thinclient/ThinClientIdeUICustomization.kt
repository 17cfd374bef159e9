/*
 * Removes the client's project-name prefix and the space after it from the project loading
 * progress title; all other keys pass through unchanged.
 */
package com.jetbrains.thinclient

import com.intellij.ui.IdeUICustomization

class ThinClientIdeUICustomization : IdeUICustomization() {
  override fun projectMessage(key: String, vararg params: Any?): String {

    if (key == "progress.title.project.loading.name"){
      return super.projectMessage(key, *params).replace(IntellijClientBundle.message("project.name.prefix") + " ", "")
    }

    return super.projectMessage(key, *params)
  }
}

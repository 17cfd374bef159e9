// Stand-in for the IDE platform's intention menu contributors: only the members this project calls.
package com.intellij.codeInsight.daemon.impl

import com.intellij.openapi.extensions.ExtensionPointName

interface IntentionMenuContributor {
  companion object { val EP_NAME = ExtensionPointName<IntentionMenuContributor>("com.intellij.intentionMenuContributor") }
}

class GutterIntentionMenuContributor : IntentionMenuContributor

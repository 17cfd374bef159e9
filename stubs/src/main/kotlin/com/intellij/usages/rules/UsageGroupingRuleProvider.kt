// Stand-in for the IDE platform's usage grouping rules: only the members this project calls.
package com.intellij.usages.rules

import com.intellij.openapi.extensions.ExtensionPointName

interface UsageGroupingRuleProvider {
  companion object { val EP_NAME = ExtensionPointName<UsageGroupingRuleProvider>("com.intellij.usageGroupingRuleProvider") }
}

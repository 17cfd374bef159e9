// Stand-in for the IDE platform's default usage grouping rules: only the members this project calls.
package com.intellij.usages.impl

import com.intellij.usages.rules.UsageGroupingRuleProvider

class UsageGroupingRuleProviderImpl : UsageGroupingRuleProvider

// Stand-in for the rd platform's test-mode switch: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe.tests.impl

fun isDistributedTestMode(): Boolean = java.lang.Boolean.getBoolean("distributed.test.mode")

// Stand-in for the rd platform's accessors in function form: only the members this project calls.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime

fun Project.getLifetime(): Lifetime = lifetime

fun getApplication(): Application = ApplicationManager.getApplication()

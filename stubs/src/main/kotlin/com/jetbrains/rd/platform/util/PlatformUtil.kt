// Stand-in for the rd platform's utilities: only the members this project calls.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CancellationException
import com.intellij.openapi.rd.util.lifetime as disposableLifetime

val application: Application get() = ApplicationManager.getApplication()

/** Ends when the project is disposed. */
val Project.lifetime: Lifetime get() = disposableLifetime

inline fun <reified T : Any> getLogger(): Logger = Logger.getInstance(T::class.java)

fun getProject(dataContext: DataContext): Project? = CommonDataKeys.PROJECT.getData(dataContext)

/** Resolves with the task's value, or rejects with its fault or a cancellation. */
fun <T> IRdTask<T>.toPromise(lifetime: Lifetime): Promise<T> {
  val promise = AsyncPromise<T>()
  lifetime.onTermination { promise.setError(CancellationException()) }
  result.advise(lifetime) {
    when (it) {
      is RdTaskResult.Success -> promise.setResult(it.value)
      is RdTaskResult.Fault -> promise.setError(it.error)
      is RdTaskResult.Cancelled -> promise.setError(CancellationException())
    }
  }
  return promise
}

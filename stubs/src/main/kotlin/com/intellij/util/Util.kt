// Stand-in for the IDE platform's com.intellij.util helpers: only the members this project calls.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

val application: Application get() = ApplicationManager.getApplication()

enum class ThreeState { YES, NO, UNSURE }

class SmartList<E>(element: E) : ArrayList<E>(listOf(element))

fun interface Processor<T> {
  fun process(t: T): Boolean
}

interface Query<T> {
  fun findAll(): Collection<T>
}

object EmptyQuery : Query<Nothing> {
  override fun findAll() = emptyList<Nothing>()
  @Suppress("UNCHECKED_CAST")
  @JvmStatic fun <T> getEmptyQuery() = this as Query<T>
}

/**
 * getFileName and getParentPath split only at '/', while the platform's PathUtil also treats '\'
 * as a separator.
 */
object PathUtil {
  @JvmStatic fun toSystemIndependentName(path: String) = path.replace('\\', '/')
  @JvmStatic fun getFileName(path: String) = path.substringAfterLast('/')
  @JvmStatic fun getParentPath(path: String) = path.substringBeforeLast('/', "")
}

object ExceptionUtil {
  @JvmStatic fun currentStackTrace() = Throwable().stackTraceToString()
}

// Runs each request on the Swing event thread after its delay, unless cancelled or disposed (with the parent) first.
class Alarm(parentDisposable: Disposable) : Disposable {
  private val requests = mutableListOf<ScheduledFuture<*>>()
  @Volatile private var disposed = false

  init { Disposer.register(parentDisposable, this) }

  fun addRequest(request: Runnable, delayMillis: Int) {
    val task = Runnable { application.invokeLater { if (!disposed) request.run() } }
    synchronized(requests) {
      requests.removeIf { it.isDone }
      if (!disposed) requests.add(timer.schedule(task, delayMillis.toLong(), TimeUnit.MILLISECONDS))
    }
  }

  fun cancelAllRequests() = synchronized(requests) { requests.forEach { it.cancel(false) }; requests.clear() }
  override fun dispose() { disposed = true; cancelAllRequests() }

  private companion object {
    val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }
  }
}

// Stand-in for the client's lifetime helpers: only the members this project calls.
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IOptPropertyView
import java.time.Duration
import java.util.concurrent.*

open class LifetimedProjectComponent(val project: Project) : Disposable {
  val componentLifetime: LifetimeDefinition = project.defineNestedLifetime()

  override fun dispose() = componentLifetime.terminate()
}

fun <T : Any> IOptPropertyView<T>.syncWaitUntilInitialized(timeout: Duration): Boolean {
  val latch = CountDownLatch(1)
  val lifetime = LifetimeDefinition()
  try {
    advise(lifetime) { latch.countDown() }
    return latch.await(timeout.toMillis(), TimeUnit.MILLISECONDS)
  } finally {
    lifetime.terminate()
  }
}

// Stand-in for the rd framework's call: only the members this project calls.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.framework.IRdEndpoint
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTask
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ChangeOrigin
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.valueOrThrow
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * This holds only the error wait, while the rd framework's RpcTimeouts also has a warning wait.
 */
class RpcTimeouts(val errorAwaitTime: Long) {
  companion object {
    val default = RpcTimeouts(30_000)
  }
}

/**
 * A call between the two sides of the in-process protocol. Each side sets its own handler (the host side inside
 * `protocol.fromHost {}`), and a start made on one side is answered by the other side's handler. Requests made
 * before that handler is set wait for it; a request whose lifetime ends first is cancelled.
 */
class RdCall<TReq, TRes> : IRdCall<TReq, TRes>, IRdEndpoint<TReq, TRes> {
  private val handlers = arrayOfNulls<(Lifetime, TReq) -> RdTask<TRes>>(2)
  private val pending = List(2) { ArrayList<Triple<Lifetime, TReq, RdTask<TRes>>>() }

  private fun side(host: Boolean) = if (host) 1 else 0

  override fun set(handler: (TReq) -> TRes?) = setAsync { _, request ->
    RdTask<TRes>().apply {
      try {
        @Suppress("UNCHECKED_CAST")
        set(handler(request) as TRes)
      }
      catch (e: CancellationException) { setCancelled() }
      catch (e: Throwable) { setFault(e) }
    }
  }

  override fun setAsync(handler: (Lifetime, TReq) -> RdTask<TRes>) {
    val host = ChangeOrigin.isRemote
    val waiting = synchronized(this) {
      handlers[side(host)] = handler
      pending[side(host)].toList().also { pending[side(host)].clear() }
    }
    for ((lifetime, request, task) in waiting) answer(host, handler, lifetime, request, task)
  }

  /**
   * The responseScheduler is ignored, so the result is set on whichever thread completes the
   * answer, unlike the rd framework, which delivers it through that scheduler.
   */
  override fun start(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler?): IRdTask<TRes> {
    val task = RdTask<TRes>()
    lifetime.onTermination { task.setCancelled() }
    val answeringHost = !ChangeOrigin.isRemote
    val current = synchronized(this) { handlers[side(answeringHost)] ?: null.also { pending[side(answeringHost)].add(Triple(lifetime, request, task)) } }
    if (current != null) answer(answeringHost, current, lifetime, request, task)
    return task
  }

  private fun answer(host: Boolean, handler: (Lifetime, TReq) -> RdTask<TRes>, lifetime: Lifetime, request: TReq, task: RdTask<TRes>) {
    val answer = try { ChangeOrigin.run(host) { handler(lifetime, request) } } catch (e: Throwable) { task.setFault(e); return }
    answer.result.advise(lifetime) { result ->
      ChangeOrigin.run(!host) {
        when (result) {
          is RdTaskResult.Success -> task.set(result.value)
          is RdTaskResult.Fault -> task.setFault(result.error)
          is RdTaskResult.Cancelled -> task.setCancelled()
        }
      }
    }
  }

  override fun sync(request: TReq, timeouts: RpcTimeouts?): TRes {
    val task = start(request)
    val waiting = LifetimeDefinition()
    val latch = CountDownLatch(1)
    task.result.advise(waiting) { latch.countDown() }
    val answered = latch.await((timeouts ?: RpcTimeouts.default).errorAwaitTime, TimeUnit.MILLISECONDS)
    waiting.terminate()
    if (!answered) throw TimeoutException("No answer to $request")
    return task.result.valueOrThrow.unwrap()
  }
}

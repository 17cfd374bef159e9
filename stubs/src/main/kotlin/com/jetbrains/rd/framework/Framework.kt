// Stand-in for the rd framework's protocol and calls: only the members this project calls.
// The protocol is in-process: whoever holds it plays the far side (the host IDE) through the same model instances.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.impl.RpcTimeouts
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ChangeOrigin
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.OptProperty
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** Marker of a connection that a protocol runs over. */
interface IWire

interface IProtocol {
  val name: String
  val scheduler: IScheduler
  val lifetime: Lifetime
  /** Names of models whose versions differ between the two sides. */
  val outOfSyncModels: MutableSet<String>

  /** The one instance of a model (or any extension) of this protocol, made on first request. */
  fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
}

open class Protocol(override val name: String, override val scheduler: IScheduler, val wire: IWire?, override val lifetime: Lifetime) : IProtocol {
  private val extensions = ConcurrentHashMap<KClass<*>, Any>()

  override val outOfSyncModels: MutableSet<String> = ConcurrentHashMap.newKeySet()

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T = extensions.computeIfAbsent(clazz) { create() } as T
}

/** Runs the block as the far side: property changes made in it are seen with source Remote. */
fun <T> IProtocol.fromHost(block: () -> T): T = ChangeOrigin.run(true, block)

class RdFault(val reasonMessage: String, cause: Throwable?) : Exception(reasonMessage, cause)

sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()
  class Cancelled<out T> : RdTaskResult<T>()
  class Fault<out T>(val error: RdFault) : RdTaskResult<T>()

  fun unwrap(): T = when (this) {
    is Success -> value
    is Cancelled -> throw java.util.concurrent.CancellationException("Task was cancelled")
    is Fault -> throw error
  }
}

interface IRdTask<out T> {
  val result: IOptPropertyView<RdTaskResult<T>>
}

/** A task whose result is set once, now or later. */
class RdTask<T> : IRdTask<T> {
  override val result = OptProperty<RdTaskResult<T>>()

  fun set(value: T) = complete(RdTaskResult.Success(value))
  fun setFault(error: Throwable) = complete(RdTaskResult.Fault(error as? RdFault ?: RdFault(error.message ?: "", error)))
  fun setCancelled() = complete(RdTaskResult.Cancelled())

  private fun complete(value: RdTaskResult<T>) {
    if (result.valueOrNull == null) result.set(value)
  }
}

interface IRdCall<TReq, TRes> {
  fun start(lifetime: Lifetime, request: TReq, responseScheduler: IScheduler? = null): IRdTask<TRes>
  fun start(request: TReq): IRdTask<TRes> = start(Lifetime.Eternal, request)
  /** Waits for the answer; throws its fault, or a timeout when the far side doesn't answer. */
  fun sync(request: TReq, timeouts: RpcTimeouts? = null): TRes
}

interface IRdEndpoint<TReq, TRes> {
  /** Answers at once: a throw becomes a Fault, a CancellationException a Cancelled. */
  fun set(handler: (TReq) -> TRes?)
  /** Answers through a task that may be completed later. */
  fun setAsync(handler: (Lifetime, TReq) -> RdTask<TRes>)
}

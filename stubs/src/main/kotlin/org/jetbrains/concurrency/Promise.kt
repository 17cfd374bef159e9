// Stand-in for the IDE platform's promises: only the members this project calls.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

interface Promise<T> {
  fun <R> then(done: (T) -> R): Promise<R>
  fun blockingGet(timeout: Int, unit: TimeUnit = TimeUnit.MILLISECONDS): T?
}

/** A promise over a future. */
class AsyncPromise<T>(val future: CompletableFuture<T> = CompletableFuture()) : Promise<T> {
  override fun <R> then(done: (T) -> R): Promise<R> = AsyncPromise(future.thenApply(done))
  override fun blockingGet(timeout: Int, unit: TimeUnit): T? = future.get(timeout.toLong(), unit)
  fun setResult(value: T) = future.complete(value)
  fun setError(error: Throwable) = future.completeExceptionally(error)
}

object Promises {
  fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise(CompletableFuture.completedFuture(value))
}

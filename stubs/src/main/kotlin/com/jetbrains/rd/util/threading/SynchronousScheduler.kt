// Stand-in for the rd framework's synchronous scheduler: only the members this project calls.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.reactive.IScheduler

object SynchronousScheduler : IScheduler {
  override fun queue(action: () -> Unit) = action()
  override val isActive: Boolean get() = true
}

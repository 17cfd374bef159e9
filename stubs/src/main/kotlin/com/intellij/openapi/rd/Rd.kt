// Stand-in for the IDE platform's rd helpers: only the members this project calls.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.ChangeOrigin
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property

/** Which side of the protocol made a change. */
enum class RdEventSource { Local, Remote }

/** Like advise, and tells whether each value came from this side or the far one. */
fun <T> IPropertyView<T>.advise(lifetime: Lifetime, handler: (T, RdEventSource) -> Unit) = advise(lifetime) { value: T ->
  val remote = (this as? Property<*>)?.lastChangeIsRemote ?: ChangeOrigin.isRemote
  handler(value, if (remote) RdEventSource.Remote else RdEventSource.Local)
}

/** A disposable that is disposed when the lifetime ends. */
fun Lifetime.createNestedDisposable(debugName: String = "createNestedDisposable"): Disposable {
  val disposable = Disposer.newDisposable(debugName)
  onTermination { Disposer.dispose(disposable) }
  return disposable
}

/** A lifetime that ends when this is disposed. */
fun Disposable.defineNestedLifetime(): LifetimeDefinition {
  val definition = LifetimeDefinition()
  if (Disposer.isDisposed(this)) definition.terminate()
  else Disposer.register(this, Disposable { definition.terminate() })
  return definition
}

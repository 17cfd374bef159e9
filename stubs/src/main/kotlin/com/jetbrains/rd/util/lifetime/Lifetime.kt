// Stand-in for the rd framework's lifetimes: only the members this project calls.
package com.jetbrains.rd.util.lifetime

/**
 * A span that ends once; actions registered on it run, newest first, when it ends.
 * Nested definitions end with their parent.
 */
open class Lifetime internal constructor() {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  internal var alive = true

  companion object {
    val Eternal: Lifetime = Lifetime()
  }

  internal fun add(action: () -> Unit): Boolean = synchronized(actions) {
    if (alive) { if (this !== Eternal) actions.add(action); true } else false
  }

  internal fun remove(action: () -> Unit) = synchronized(actions) { actions.remove(action) }

  internal fun runActions() {
    val toRun = synchronized(actions) {
      if (!alive) return
      alive = false
      actions.toList().asReversed().also { actions.clear() }
    }
    for (action in toRun) {
      try { action() } catch (e: Throwable) { e.printStackTrace() }
    }
  }

  fun createNested(): LifetimeDefinition {
    val child = LifetimeDefinition()
    val terminateChild: () -> Unit = { child.terminate() }
    if (!add(terminateChild)) child.terminate()
    else child.add { remove(terminateChild) }
    return child
  }

  fun onTerminationIfAlive(action: () -> Unit): Boolean = add(action)

  /** Runs the action when the lifetime ends, or at once when it has already ended. */
  fun onTermination(action: () -> Unit) {
    if (!add(action)) action()
  }

  fun <T> bracket(opening: () -> T, terminationAction: () -> Unit): T {
    val result = opening()
    onTermination(terminationAction)
    return result
  }
}

class LifetimeDefinition : Lifetime() {
  val lifetime: Lifetime get() = this

  fun terminate() = runActions()
}

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun Lifetime.onTermination(action: () -> Unit) = onTermination(action)

val Lifetime.isAlive: Boolean get() = alive
val Lifetime.isNotAlive: Boolean get() = !alive

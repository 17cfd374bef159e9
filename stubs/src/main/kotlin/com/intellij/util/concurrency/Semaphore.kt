// Stand-in for the IDE platform's Semaphore: only the members this project calls.
package com.intellij.util.concurrency

// waitFor blocks while more downs than ups were made.
class Semaphore {
  private var count = 0
  private val lock = Object()
  fun down() = synchronized(lock) { count++ }
  fun up() = synchronized(lock) { if (count > 0 && --count == 0) lock.notifyAll() }
  fun waitFor() = synchronized(lock) { while (count > 0) lock.wait() }
}

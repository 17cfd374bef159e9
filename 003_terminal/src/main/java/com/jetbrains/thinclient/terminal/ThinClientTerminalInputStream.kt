/*
 * Turns the session's output signal into a blocking InputStream. Incoming chunks are appended to a
 * shared byte queue under its lock, and each chunk releases the semaphore. Readers wait on the
 * semaphore only while the queue is empty and the lifetime is alive. Ending the lifetime releases
 * the semaphore, so a pending read returns -1.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.util.concurrency.Semaphore
import com.jetbrains.codeWithMe.model.RdTerminalSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import java.io.InputStream
import java.util.ArrayDeque

class ThinClientTerminalInputStream(private val lifetime: Lifetime, model: RdTerminalSession) : InputStream()
{
  private val buffer = ArrayDeque<Byte>(1000)
  private val semaphore = Semaphore()

  init {
    model.output.advise(lifetime) { chunk: List<Byte> ->
      if (chunk.isEmpty()) return@advise

      synchronized(buffer) {
        for (b in chunk) buffer.addLast(b)
        semaphore.up()
      }
    }

    // The stream sets this flag only after it has subscribed, so no chunk fired afterwards is
    // missed.
    model.outputConnected.set(true)

    // Disable blocking on read
    lifetime.onTermination {
      synchronized(buffer) { semaphore.up() }
    }
  }

  override fun read(): Int {
    waitData()

    val byteValue: Byte
    synchronized(buffer) {
      byteValue = buffer.pollFirst() ?: return -1
    }

    // Masking maps a signed byte such as -1 to 255, keeping -1 free to mean end of stream.
    return byteValue.toInt() and 0xFF
  }

  override fun read(b: ByteArray, off: Int, len: Int): Int {
    waitData()

    return synchronized(buffer) {
      var index = 0
      while (buffer.size > 0 && index < len) {
        val nextByte = buffer.removeFirst() ?: break
        b[off + index] = nextByte
        ++index
      }

      if (index > 0) index else -1
    }
  }

  private fun waitData() {
    if (lifetime.isNotAlive) return
    synchronized(buffer) {
      if (buffer.size > 0 || lifetime.isNotAlive) return
      // down() runs under the same lock as up(), so a chunk cannot arrive between the empty check
      // and arming the wait.
      semaphore.down()
    }
    try {
      semaphore.waitFor()
    } catch (ignored: ProcessCanceledException) {}
  }

}

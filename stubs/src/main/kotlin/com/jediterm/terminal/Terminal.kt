// Stand-in for the terminal emulator's connector types: only the members this project calls.
package com.jediterm.terminal

import com.jediterm.core.util.TermSize
import java.nio.charset.Charset

enum class RequestOrigin { User, Remote }

interface TerminalDisplay

interface TtyConnector {
  fun read(buf: CharArray, offset: Int, length: Int): Int
  fun write(bytes: ByteArray)
  fun isConnected(): Boolean
  fun resize(termSize: TermSize)
  fun getName(): String
  fun close()
}

abstract class ProcessTtyConnector(private val process: Process, charset: Charset) : TtyConnector {
  private val reader = process.inputStream.reader(charset)
  override fun read(buf: CharArray, offset: Int, length: Int) = reader.read(buf, offset, length)
  override fun write(bytes: ByteArray) = process.outputStream.run { write(bytes); flush() }
  override fun isConnected() = process.isAlive
  override fun resize(termSize: TermSize) {}
  override fun getName() = "Local"
  override fun close() = process.destroy()
}

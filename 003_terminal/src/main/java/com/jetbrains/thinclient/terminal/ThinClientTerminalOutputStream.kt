/*
 * Sends every byte written by the terminal to the session's input signal as a list.
 */
package com.jetbrains.thinclient.terminal

import com.jetbrains.codeWithMe.model.RdTerminalSession
import java.io.OutputStream

class ThinClientTerminalOutputStream(private val model: RdTerminalSession) : OutputStream()
{
  override fun write(b: Int) {
    val bytes = ByteArray(1)
    bytes[0] = b.toByte()
    write(bytes)
  }

  override fun write(b: ByteArray) {
    model.input.fire(b.toList())
  }

}

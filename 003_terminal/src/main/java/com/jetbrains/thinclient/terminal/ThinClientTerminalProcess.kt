/*
 * Presents a remote terminal session as a java.lang.Process so terminal code can treat it like a
 * local process. The RdTerminalSession model comes from ThinClientTerminalHost under a lifetime
 * nested in the project lifetime. The input and output streams wrap that model. destroy marks the
 * model closed and ends the lifetime. waitFor returns 0 at once, exitValue returns -1, and the
 * error stream is always empty.
 */
package com.jetbrains.thinclient.terminal

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdTerminalSession
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.InputStream

internal class ThinClientTerminalProcess(project: Project, workingDirectory: String?): Process() {
  /**
   * Because this lifetime is nested in the project lifetime, closing the project also ends this
   * process's lifetime.
   */
  private val lifetimeDef: LifetimeDefinition = project.lifetime.createNested()
  val lifetime: Lifetime = lifetimeDef.lifetime
  val model: RdTerminalSession
  private val outputStream: ThinClientTerminalOutputStream
  private val inputStream: ThinClientTerminalInputStream

  init {
    model = ThinClientTerminalHost.getInstance(project).getOrCreate(lifetime, workingDirectory)
    outputStream = ThinClientTerminalOutputStream(model)
    inputStream = ThinClientTerminalInputStream(lifetime, model)
  }

  override fun waitFor(): Int {
    return 0
  }

  override fun destroy() {
    // The closed flag is set only while the lifetime is alive, so a second destroy only
    // re-terminates.
    if (lifetime.isAlive) {
      model.closed.set(true)
    }
    lifetimeDef.terminate()
  }

  override fun getOutputStream(): ThinClientTerminalOutputStream {
    return outputStream
  }

  override fun getInputStream(): ThinClientTerminalInputStream {
    return inputStream
  }

  override fun getErrorStream(): InputStream = InputStream.nullInputStream()

  override fun exitValue(): Int {
    return -1
  }
}

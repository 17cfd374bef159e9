// Stand-in for the IDE platform's FileUtil: only the members this project calls.
package com.intellij.openapi.util.io

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

object FileUtil {
  @JvmStatic fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    File.createTempFile(prefix, suffix).also { if (deleteOnExit) it.deleteOnExit() }
  @JvmStatic fun rename(source: File, target: File) { Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING) }
}

// Stand-in for the rd framework's logging and annotations: only the members this project calls.
package com.jetbrains.rd.util

import java.util.logging.Level
import java.util.logging.Logger

enum class LogLevel(val level: Level) { Trace(Level.FINEST), Debug(Level.FINE), Info(Level.INFO), Warn(Level.WARNING), Error(Level.SEVERE) }

class RdLogger(category: String) {
  private val logger = Logger.getLogger(category)

  fun log(level: LogLevel, message: Any?, throwable: Throwable?) = logger.log(level.level, message?.toString(), throwable)
}

fun getLogger(category: String) = RdLogger(category)

annotation class UsedImplicitly

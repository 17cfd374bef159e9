// Stand-in for the IDE platform's Logger: only the members this project calls. Writes through java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

// Category "#" + class name for classes; debug is FINE, trace is FINER; error logs SEVERE and never throws.
open class Logger(category: String) {
  private val jul = java.util.logging.Logger.getLogger(category)

  val isTraceEnabled get() = jul.isLoggable(Level.FINER)
  fun setLevel(level: Level) { jul.level = level }
  @JvmOverloads fun info(message: String?, t: Throwable? = null) = jul.log(Level.INFO, message, t)
  @JvmOverloads fun warn(message: String?, t: Throwable? = null) = jul.log(Level.WARNING, message, t)
  fun warn(t: Throwable) = warn(t.message, t)
  @JvmOverloads fun error(message: String?, t: Throwable? = null) = jul.log(Level.SEVERE, message, t)
  fun error(t: Throwable) = error(t.message, t)
  @JvmOverloads fun debug(message: String?, t: Throwable? = null) = jul.log(Level.FINE, message, t)
  fun trace(message: String?) = jul.log(Level.FINER, message)

  companion object {
    @JvmStatic fun getInstance(category: String) = Logger(category)
    @JvmStatic fun getInstance(cls: Class<*>) = Logger("#" + cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}

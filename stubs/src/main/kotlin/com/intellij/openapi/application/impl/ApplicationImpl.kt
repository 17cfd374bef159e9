// Stand-in for the IDE platform's application: only what this project uses.
package com.intellij.openapi.application.impl

import com.intellij.ide.ApplicationInitializedListener
import com.intellij.openapi.application.Application
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.serviceContainer.ComponentManagerImpl
import com.intellij.serviceContainer.Plugins
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

class ApplicationImpl private constructor() : ComponentManagerImpl(null), Application {
  override val services get() = Plugins.appServices
  override val listeners get() = Plugins.appListeners
  private val pool = Executors.newCachedThreadPool { Thread(it, "pooled").apply { isDaemon = true } }
  private var initialized = false

  /**
   * This stub posts straight to the Swing event queue, without the platform's modality handling.
   */
  override fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  override fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread) return runnable.run()
    try { SwingUtilities.invokeAndWait(runnable) } catch (e: InvocationTargetException) { throw e.cause ?: e }
  }
  override val isDispatchThread get() = SwingUtilities.isEventDispatchThread()
  override fun assertIsDispatchThread() = check(isDispatchThread) { "Access is allowed from the event dispatch thread only" }
  override fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)

  // Once: preload="true" application services, then the applicationInitializedListener extensions.
  @Synchronized fun initialize() {
    if (initialized) return
    initialized = true
    preloadServices()
    ExtensionPointName<ApplicationInitializedListener>("com.intellij.applicationInitializedListener").extensionList.forEach { it.componentsInitialized() }
  }

  companion object {
    val instance: ApplicationImpl by lazy { Plugins.load(); ApplicationImpl() }
    @JvmStatic fun exit(status: Int): Nothing {
      Disposer.dispose(instance)
      exitProcess(status)
    }
  }
}

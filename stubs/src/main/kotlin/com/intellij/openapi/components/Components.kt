// Stand-in for the IDE platform's component/service API: only the members this project calls.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.messages.MessageBus

interface ComponentManager : UserDataHolder, Disposable {
  fun <T> getService(serviceClass: Class<T>): T
  fun <T> getComponent(interfaceClass: Class<T>): T?
  val messageBus: MessageBus
  val isDisposed: Boolean
  val extensionArea: ExtensionsArea
}

@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level = []) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

object ServiceManager {
  @JvmStatic fun <T> getService(project: Project, serviceClass: Class<T>): T = project.getService(serviceClass)
}

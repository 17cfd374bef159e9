// Stand-in for the IDE platform's notifications: only the members this project calls.
package com.intellij.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.intellij.util.messages.Topic

enum class NotificationType { INFORMATION, WARNING, ERROR }

interface NotificationListener

// notify logs it and publishes Notifications.TOPIC on the project's (else the application's) bus.
open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType, val listener: NotificationListener?) {
  fun notify(project: Project?) {
    Logger.getInstance(Notification::class.java).info("[$type] $groupId: $title $content")
    (project?.messageBus ?: application.messageBus).syncPublisher(Notifications.TOPIC).notify(this)
  }
}

interface Notifications {
  fun notify(notification: Notification)
  companion object {
    @JvmField val TOPIC = Topic("notifications", Notifications::class.java)
  }
}

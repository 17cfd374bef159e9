/*
 * Runs when a project opens in the thin client. On the UI thread it switches the view to the host
 * user, then reports once if settings were imported from elsewhere.
 */
package com.jetbrains.thinclient.editors

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ConfigImportHelper
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.codeWithMe.users.isHost
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.platform.util.getLogger
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.thinclient.IntellijClientBundle

class ThinClientStartupActivity : StartupActivity.DumbAware {
    val logger = getLogger<ThinClientStartupActivity>()

    override fun runActivity(project: Project) {
        // invokeLater moves the work onto the event-dispatch thread, after runActivity has
        // returned.
        application.invokeLater {
            val userManager = UserManager.getInstance(project)
            // view calls the handler for each user already present and for each one added later,
            // until the project lifetime ends, so a host that joins afterwards is also jumped to.
            userManager.users.view(project.lifetime) { _, user ->
                if (user.second.isHost) {
                    logger.info("jumping to host on the startup...")
                    userManager.jumpTo(user.second)
                }
            }
            notifyAboutImportedConfigs(project)
        }
    }

    @Suppress("DEPRECATION")
    internal fun notifyAboutImportedConfigs(project: Project) {
        // A missing property means nothing was imported and no notification is shown.
        val importSource = System.getProperty("intellij.config.imported.from.other.product")
        if (importSource != null) {
            // When the source matches SELECTOR_PATTERN with exactly two groups, the two groups
            // joined by a space name the source IDE; otherwise the raw value is reported as a
            // custom location.
            @NlsContexts.NotificationContent val message = ConfigImportHelper.SELECTOR_PATTERN.matcher(importSource).takeIf { it.matches() && it.groupCount() == 2 }?.let { matcher ->
                IntellijClientBundle.message("notification.content.config.imported.from.ide", "${matcher.group(1)} ${matcher.group(2)}")
            } ?: IntellijClientBundle.message("notification.content.config.import.from.custom.place", importSource)

            Notification("ThinClientConfigImported", "", message, NotificationType.INFORMATION, null).notify(project)
            // Clearing the property stops a later call in the same process from showing the notice
            // again.
            System.clearProperty("intellij.config.imported.from.other.product")
        }
    }
}

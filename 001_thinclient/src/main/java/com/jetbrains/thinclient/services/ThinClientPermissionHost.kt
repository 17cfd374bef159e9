package com.jetbrains.thinclient.services

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.codeWithMe.model.ClientPermissionsModel
import com.jetbrains.codeWithMe.model.RdPermissionsRequest
import com.jetbrains.codeWithMe.model.RdTerminalAccess
import com.jetbrains.rd.platform.codeWithMe.permissions.PermissionsRequestLevel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getProtocolModel
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.IntellijClientBundle
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

/** Told on every change of this guest's permissions (`<frontendPermissionListener>` of this plug-in's namespace). */
interface FrontendPermissionListener {
  fun permissionsChanged()

  companion object {
    val EP_NAME = ExtensionPointName<FrontendPermissionListener>("com.jetbrains.thinclient.frontendPermissionListener")
  }
}

/** This guest's permissions as the host reports them through the protocol (application service). */
class ThinClientPermissionHost {
  @Volatile
  internal var model: ClientPermissionsModel? = null

  private val terminalAccess get() = model?.terminalAccess?.value ?: RdTerminalAccess.Denied

  fun hasFullAccessToTerminal() = terminalAccess == RdTerminalAccess.Full

  fun hasReadAccessToTerminal() = terminalAccess != RdTerminalAccess.Denied

  /** Follows [model] while [lifetime] lasts, telling every listener of each change. */
  internal fun bind(lifetime: Lifetime, model: ClientPermissionsModel) {
    this.model = model
    model.terminalAccess.advise(lifetime) { FrontendPermissionListener.EP_NAME.extensionList.forEach { it.permissionsChanged() } }
  }

  /** An icon with a lock mark in its lower right corner. */
  class LockedIcon(val base: Icon?) : Icon {
    override fun getIconWidth() = base?.iconWidth ?: 16
    override fun getIconHeight() = base?.iconHeight ?: 16
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      base?.paintIcon(c, g, x, y)
      g.color = Color.GRAY
      g.fillRect(x + iconWidth - 6, y + iconHeight - 5, 6, 5)
    }
  }

  /** The help tooltip of an action this guest may not use: the text and a link asking the host for full access. */
  class RequestFullAccessTooltip(val text: String, private val place: String) {
    fun clickLink() = ThinClientPermissionInteractionManager.askForPermissions(PermissionsRequestLevel.FULL_ACCESS, place)
  }

  companion object {
    fun getInstance(): ThinClientPermissionHost = service()

    fun decorateIcon(icon: Icon?): Icon = icon as? LockedIcon ?: LockedIcon(icon)

    fun setRequestFullAccessTooltip(presentation: Presentation, action: AnAction?, place: String) =
      presentation.putClientProperty(ActionButton.CUSTOM_HELP_TOOLTIP,
        RequestFullAccessTooltip(IntellijClientBundle.message("presentation.permissions.full.access.tooltip"), place))
  }
}

object ThinClientPermissionInteractionManager {
  /** Disables the action, with the lock-marked icon and the request tooltip. */
  fun decorateActionPresentation(presentation: Presentation, place: String) {
    presentation.isEnabled = false
    presentation.disabledIcon = ThinClientPermissionHost.decorateIcon(presentation.disabledIcon)
    ThinClientPermissionHost.setRequestFullAccessTooltip(presentation, null, place)
  }

  /** Sends the request to the host. */
  fun askForPermissions(level: PermissionsRequestLevel, place: String) {
    ThinClientPermissionHost.getInstance().model?.permissionsRequest?.fire(RdPermissionsRequest(level.name, place))
  }
}

/** Binds the permission host to each session's protocol. */
internal class ThinClientPermissionSessionListener : ClientSessionListener {
  override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) =
    ThinClientPermissionHost.getInstance().bind(lifetime, ClientPermissionsModel.create(lifetime, session.getProtocolModel()))
}

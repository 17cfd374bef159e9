// Stand-in for the protocol models (terminal, users, permissions): only the members this project calls.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.*
import com.jetbrains.rider.model.ModelFactory

class TerminalModel {
  val sessions = ViewableMap<String, RdTerminalSession>()
  companion object : ModelFactory<TerminalModel>(TerminalModel::class, ::TerminalModel)
}
fun IProtocol.getTerminalModel(): TerminalModel = TerminalModel.create(lifetime, this)

class RdTerminalSession(val origin: RdTerminalSessionOrigin) {
  val title = Property<RdTerminalTitle?>(null)
  val output = Signal<List<Byte>>()
  val input = Signal<List<Byte>>()
  val outputConnected = Property(false)
  val size = Property(RdTerminalSize(0, 0))
  val scroll = Property(0)
  val closed = Property(false)
  val initialState = Property<String?>(null)
  val portForwardingSession = Property<SessionPortForwarding?>(null)
}
enum class RdTerminalSessionOrigin { Client, Host }
data class RdTerminalTitle(val userDefinedTitle: String?, val applicationTitle: String?, val defaultTitle: String?)
data class RdTerminalSize(val width: Int, val height: Int)
data class SessionPortForwarding(val hostPort: Int, val localPort: Int)

data class RdUserModel(val clientId: String, val name: String, val host: Boolean, val fullSync: Boolean = false)
class UsersModel {
  val users = ViewableMap<String, RdUserModel>()
  val lead = Property<RdUserModel?>(null)
  val jumpTo = Signal<String>()
  companion object : ModelFactory<UsersModel>(UsersModel::class, ::UsersModel)
}

enum class RdTerminalAccess { Denied, Readonly, Full }
data class RdPermissionsRequest(val level: String, val place: String)
class ClientPermissionsModel {
  val terminalAccess = Property(RdTerminalAccess.Readonly)
  val permissionsRequest = Signal<RdPermissionsRequest>()
  companion object : ModelFactory<ClientPermissionsModel>(ClientPermissionsModel::class, ::ClientPermissionsModel)
}

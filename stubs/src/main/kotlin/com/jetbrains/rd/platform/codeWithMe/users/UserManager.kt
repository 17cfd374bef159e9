// Stand-in for the rd platform's session users: only the members this project calls.
package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.UsersModel
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rdclient.protocol.protocolHost

object LocalUserSettings {
  @Volatile private var name = System.getProperty("user.name")
  fun getUserName(): String = name
  fun setUserName(userName: String) { name = userName }
}

class UserManager(private val project: Project) {
  private val model = UsersModel.create(project.lifetime, project.protocolHost.protocol)

  val users: IViewableMap<String, RdUserModel> get() = model.users
  val lead: IProperty<RdUserModel?> get() = model.lead

  fun isFullSyncWith(user: RdUserModel): Boolean = (users[user.clientId] ?: user).fullSync

  fun jumpTo(user: RdUserModel) {
    Logger.getInstance(UserManager::class.java).info("Jumping to ${user.name}")
    model.jumpTo.fire(user.clientId)
  }

  companion object {
    private val key = Key.create<UserManager>("UserManager")
    fun getInstance(project: Project): UserManager = synchronized(project) {
      project.getUserData(key) ?: UserManager(project).also { project.putUserData(key, it) }
    }
  }
}

val RdUserModel.isHost: Boolean get() = host

fun UserManager.getHost(): RdUserModel? = users.values.firstOrNull { it.isHost }


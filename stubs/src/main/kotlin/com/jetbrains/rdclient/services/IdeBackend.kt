// Stand-in for the client's backend accessor: only the members this project calls.
package com.jetbrains.rdclient.services

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.protocol.protocolHost
import com.jetbrains.rider.model.Solution

class IdeBackend(val project: Project, val protocol: IProtocol) {
  val solution get() = Solution.create(protocol.lifetime, protocol)

  companion object {
    fun getInstance(project: Project) = project.protocolHost
  }
}

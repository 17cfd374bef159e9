// Stand-in for the client session's protocol access: only the members this project calls.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rdclient.protocol.protocolHost

fun ClientProjectSession.getProtocolModel(): IProtocol = project.protocolHost.protocol

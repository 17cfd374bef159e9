// Stand-in for the IDE platform's ClientId: only the members this project calls.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic val defaultLocalId = ClientId("Host")
    @JvmStatic var localId = defaultLocalId
      private set
    @JvmStatic var propagateAcrossThreads = false
    @PublishedApi internal val currentId = ThreadLocal<ClientId?>()

    @JvmStatic fun overrideLocalId(id: ClientId) { localId = id }

    inline fun <T> withClientId(clientId: ClientId?, action: () -> T): T {
      val old = currentId.get()
      currentId.set(clientId)
      try { return action() } finally { currentId.set(old) }
    }
  }
}

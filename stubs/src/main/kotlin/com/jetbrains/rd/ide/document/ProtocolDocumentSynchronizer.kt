// Stand-in for the rd IDE document synchronizer: only the members this project calls.
package com.jetbrains.rd.ide.document

import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.event.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.requests.cwm.FrontendIdeGateway
import com.jetbrains.rider.model.*

val initialDocVersion = RdDocumentVersion(0, 0)

/** The host's edits count in master, this side's in slave. */
class DocumentVersionHolderImpl(var version: RdDocumentVersion)

class DocumentLog : ArrayList<RdTextChange>()

/** Local edits go to the host with the next slave version; the host's are applied with its version. */
class ProtocolDocumentSynchronizer(
  val project: Project, val document: Document, private val entity: EditableEntity, val documentId: EditableEntityId,
  private val versionHolder: DocumentVersionHolderImpl, private val log: DocumentLog, private val gateway: FrontendIdeGateway,
  private val isTestMode: Boolean
) : DocumentListener {
  private var applyingRemote = false

  val version get() = versionHolder.version
  val extensions: Map<String, DocumentExtension> get() = entity.extensions

  fun bind(lifetime: Lifetime) {
    document.addDocumentListener(this, lifetime.createNestedDisposable())
    entity.changesFromHost.advise(lifetime) { change ->
      applyingRemote = true
      try {
        document.replaceString(change.startOffset, change.startOffset + change.oldText.length, change.newText)
      } finally {
        applyingRemote = false
      }
      versionHolder.version = change.version
      log += change
    }
  }

  override fun documentChanged(event: DocumentEvent) {
    if (applyingRemote) return
    versionHolder.version = version.copy(slave = version.slave + 1)
    val change = RdTextChange(event.offset, event.oldFragment.toString(), event.newFragment.toString(), version)
    log += change
    gateway.sendDocumentChange(change) { entity.changesToHost.fire(it) }
  }
}

@Suppress("UNCHECKED_CAST")
fun <T : DocumentExtension> ProtocolDocumentSynchronizer.getExtension(key: String) = extensions[key] as? T

fun getFileName(id: EditableEntityId) = id.path.substringAfterLast('/')

fun Editor.adjustScrollPosition() = scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)

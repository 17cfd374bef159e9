/*
 * Builds protocol timestamp models that tie an offset, a text range or a caret to the current
 * version of a document as its protocol synchronizer knows it. The offset and range builders both
 * go through createDocumentTimestampModel, so each returns null when the document has no
 * ProtocolDocumentSynchronizer. The caret builder combines an offset model and a range model, and
 * returns null if either one is null.
 */
package com.jetbrains.thinclient.actions.timestamps

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.document.ProtocolDocumentSynchronizer
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rider.model.CaretTimestampModel
import com.jetbrains.rider.model.DocumentTimestampModel
import com.jetbrains.rider.model.OffsetTimestampModel
import com.jetbrains.rider.model.RangeMarkerTimestampModel
import com.jetbrains.rider.model.RdTextRange

object CommonTimestampsData {
  fun createOffsetTimestamp(project: Project, offset: Int, document: Document): OffsetTimestampModel? {
    val documentTimestampModel = createDocumentTimestampModel(project, document) ?: return null
    return OffsetTimestampModel(offset, false, documentTimestampModel)
  }

  fun createRangeTimestamp(project: Project,
                           start: Int,
                           end: Int,
                           allowInnerModifications: Boolean,
                           document: Document): RangeMarkerTimestampModel? {
    val documentTimestampModel = createDocumentTimestampModel(project, document) ?: return null
    // allowInnerModifications is passed through unchanged; the caret builder below always passes
    // true for the selection range.
    return RangeMarkerTimestampModel(RdTextRange(start, end), allowInnerModifications,
                                     documentTimestampModel)
  }

  fun createDocumentTimestampModel(project: Project, document: Document): DocumentTimestampModel? {
    // If the first synchronizer is missing or is of another type, the safe cast yields null and no
    // timestamp can be built.
    val protocolDocumentSynchronizer = document.getFirstDocumentSynchronizer(project) as? ProtocolDocumentSynchronizer
                                       ?: return null
    // Pairs the document id with the synchronizer's version as read at this call, so later edits
    // do not change this model.
    return DocumentTimestampModel(protocolDocumentSynchronizer.documentId, protocolDocumentSynchronizer.version)
  }

  fun createCaretTimestampModel(project: Project, caret: Caret): CaretTimestampModel? {
    val editor = caret.editor
    val document = editor.document
    // The offset model is built first, and the range is only attempted if it succeeds. With no
    // selection, selectionStart and selectionEnd both equal the caret offset, so a caret at 10
    // gives the range 10..10.
    return createOffsetTimestamp(project, caret.offset, document)?.let { offsetTimeStamp ->
      createRangeTimestamp(project, caret.selectionStart, caret.selectionEnd, true, document)?.let { rangeTimestamp ->
        CaretTimestampModel(rangeTimestamp, offsetTimeStamp)
      }
    }
  }
}

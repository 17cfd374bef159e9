// Stand-in for the protocol models (solution, documents, editors, timestamps): only the members this project calls.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.*
import kotlin.reflect.KClass

open class ModelFactory<T : Any>(private val type: KClass<T>, private val make: () -> T) {
  fun create(lifetime: Lifetime, protocol: IProtocol): T = protocol.getOrCreateExtension(type, make)
}

class Solution {
  val editors = SolutionEditorsModel()
  val navigate = Signal<NavigationByPath>()
  val readonlyMode = Property<ReadonlyModeReasons?>(null)
  val writeLockAcquired = Signal<WriteLockInfo>()
  val executeAction = Signal<ActionExecutionRequest>()
  internal val navigation = NavigationModel()
  companion object : ModelFactory<Solution>(Solution::class, ::Solution)
}
val Solution.navigationModel: NavigationModel get() = navigation

class NavigationModel { val tooltipLinkClicked = Signal<TooltipLinkNavigationRequest>() }
data class TooltipLinkNavigationRequest(val prefix: String, val suffix: String, val textControlId: TextControlId)
data class NavigationByPath(val path: String, val offset: Int)
enum class ReadonlyModeReasons { Build, LowOverallPerformance, TooManyUser }
data class WriteLockInfo(val userName: String, val actionName: String)

class SolutionEditorsModel {
  val activeClients = ViewableMap<String, EditableEntityId>()
  val documents = ViewableMap<EditableEntityId, EditableEntity>()
  val textControls = ViewableMap<TextControlId, TextControlModel>()
  val editorChanges = Signal<RdEditorChangeRequest>()
}

abstract class EditableEntityId { abstract val path: String }
data class EditableEntityPathId(override val path: String, val protocolKey: String) : EditableEntityId()

data class RdTextRange(val startOffset: Int, val endOffset: Int)
data class RdDocumentVersion(val master: Int, val slave: Int)
abstract class RdAbstractEditorVersion
data class RdEditorVersion(val version: Int) : RdAbstractEditorVersion()

data class RdTextChange(val startOffset: Int, val oldText: String, val newText: String, val version: RdDocumentVersion)
data class RdDocumentPatch(val documentId: EditableEntityId, val changes: List<RdTextChange>, val version: RdDocumentVersion)

class EditableEntity(val text: String) {
  val changesFromHost = Signal<RdTextChange>()
  val changesToHost = Signal<RdTextChange>()
  val extensions = ViewableMap<String, DocumentExtension>()
}

abstract class DocumentExtension
class DocumentProjectProperties : DocumentExtension() { val scope = Property<RdProjectScope?>(null) }
data class RdProjectScope(val name: String, val colorName: String?, val color: Int?)

data class TextControlId(val documentId: EditableEntityId, val tabIndex: Int, val kind: TextControlKind)
enum class TextControlKind { Main, Preview }
data class RdCaretOffsets(val offsets: List<Int>)
data class RdSelectionRanges(val ranges: List<RdTextRange>)
sealed class RdCaretModelChange { abstract val editorId: TextControlId }
data class RdCaretChange(val oldOffset: RdCaretOffsets?, val newOffset: RdCaretOffsets, override val editorId: TextControlId) : RdCaretModelChange()
data class RdSelectionChange(val oldSelection: RdSelectionRanges?, val newSelection: RdSelectionRanges, override val editorId: TextControlId) : RdCaretModelChange()
data class RdEditorChangeRequest(val change: RdCaretModelChange, val oldVersion: RdEditorVersion, val newVersion: RdEditorVersion, val documentVersion: RdDocumentVersion)
enum class ScrollingKind { Center, MakeVisible }
data class ScrollingInfo(val docOffset: Int?, val kind: ScrollingKind)

class TextControlModel {
  val visibleRange = OptProperty<RdTextRange>()
  val tabSize = OptProperty<Int>()
  val indentSize = OptProperty<Int>()
  val useTab = OptProperty<Boolean>()
  val isVisible = Property(false)
  val changesFromHost = Signal<RdCaretModelChange>()
  val scrollRequest = Signal<ScrollingInfo>()
}

abstract class ActionTimestampModel
abstract class UpgradableActionTimestampModel : ActionTimestampModel()
open class TransientTimestampModel : ActionTimestampModel()
data class ActionTimestampSetModel(val models: List<ActionTimestampModel>)
data class DocumentTimestampModel(val documentId: EditableEntityId, val version: RdDocumentVersion)
data class OffsetTimestampModel(val offset: Int, val isUpgradable: Boolean, val document: DocumentTimestampModel)
data class RangeMarkerTimestampModel(val range: RdTextRange, val allowInnerModifications: Boolean, val document: DocumentTimestampModel)
data class CaretTimestampModel(val selection: RangeMarkerTimestampModel, val offset: OffsetTimestampModel)
data class EditorTimestampModel(val editorId: TextControlId, val carets: List<CaretTimestampModel>) : UpgradableActionTimestampModel()
data class ProjectViewTimestampModel(val ids: List<Int>) : ActionTimestampModel()
data class ActionExecutionRequest(val actionId: String, val place: String, val timestamps: ActionTimestampSetModel)

// Stand-in for the protocol models (diagnostics, run content, completion, goto, project view): only the members this project calls.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.*
import java.util.UUID

class CodeWithMeDiagnosticsModel {
  val getLog = RdCall<Unit, LogFileData>()
  val pingDirect = RdCall<Unit, Unit>()
  val pingViaUiThread = RdCall<Unit, Unit>()
  companion object : ModelFactory<CodeWithMeDiagnosticsModel>(CodeWithMeDiagnosticsModel::class, ::CodeWithMeDiagnosticsModel)
}
data class LogFileData(val name: String, val uuid: UUID)
data class FileTransmissionRequest(val name: String, val uuid: UUID)

class FileTransmissionModel {
  val files = ViewableMap<UUID, ByteArray>()
  companion object : ModelFactory<FileTransmissionModel>(FileTransmissionModel::class, ::FileTransmissionModel)
}

class BackendRunContentModel {
  val runProcesses = ViewableMap<Long, BackendRunProcessModel>()
  companion object : ModelFactory<BackendRunContentModel>(BackendRunContentModel::class, ::BackendRunContentModel)
}
class BackendRunProcessModel(val executionId: Long, val configurationTypeId: String, val configurationName: String,
                             val executorId: String, val runnerId: String, val testFramework: String) {
  val exitCode = OptProperty<Int>()
  val consoleOutput = ViewableMap<Int, ConsoleOutputModel>()
  val terminateFromFrontend = Signal<Unit>()
}
data class ConsoleOutputModel(val text: String, val isError: Boolean)

class TestsRunContentModel {
  val tests = ViewableMap<String, TestResultModel>()
  companion object : ModelFactory<TestsRunContentModel>(TestsRunContentModel::class, ::TestsRunContentModel)
}
data class TestResultModel(val executionId: Long, val name: String, val passed: Boolean)

data class CompletionItem(val id: Int, val lookupString: String, val typeText: String?)
data class CompleteData(val textControlId: TextControlId, val item: CompletionItem, val completionChar: Char, val patch: RdDocumentPatch)
data class CompletionRequest(val textControlId: TextControlId, val offset: Int)
data class AutoPopupResult(val textControlId: TextControlId, val documentVersion: RdDocumentVersion, val editorVersion: RdEditorVersion)
class CompletionModel {
  val complete = RdCall<CompletionRequest, List<CompletionItem>>()
  val completeItem = RdCall<CompleteData, Boolean>()
  val autoPopup = Signal<AutoPopupResult>()
  companion object : ModelFactory<CompletionModel>(CompletionModel::class, ::CompletionModel)
}

enum class GotoKind { GotoType, GotoFile, GotoSymbol }
data class SearchItemData(val id: Int, val text: String)
class SearchPopupModel(val kind: GotoKind) {
  val everywhere = Property(false)
  val search = RdCall<String, List<SearchItemData>>()
  val itemExecutedSignal = Signal<SearchItemData>()
}
class GotoModel {
  val popups = ViewableMap<Int, SearchPopupModel>()
  companion object : ModelFactory<GotoModel>(GotoModel::class, ::GotoModel)
}

class ProjectViewModel {
  val contentModel = ProjectViewContentModel()
  val nodes = ViewableMap<Int, ProjectViewNodeModel>()
  companion object : ModelFactory<ProjectViewModel>(ProjectViewModel::class, ::ProjectViewModel)
}
class ProjectViewContentModel {
  val projectName = OptProperty<String>()
  val moduleRoots = ViewableList<String>()
  val contentRoots = ViewableList<String>()
}
data class ProjectViewNodeModel(val name: String, val path: String?, val isDirectory: Boolean)

// Stand-in for the protocol models (debugger, run configurations, file system): only the members this project calls.
package com.jetbrains.ide.model.codeWithMe

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.IconModel
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.*
import com.jetbrains.rider.model.DocumentExtension
import com.jetbrains.rider.model.ModelFactory

class CodeWithMeDebuggerModel {
  val sessions = ViewableMap<Int, CodeWithMeDebugSessionModel>()
  companion object : ModelFactory<CodeWithMeDebuggerModel>(CodeWithMeDebuggerModel::class, ::CodeWithMeDebuggerModel)
}
class CodeWithMeDebugSessionModel(val sessionName: String, val sessionIcon: IconModel?) {
  val activeStack = Property<CodeWithMeExecutionStackModel?>(null)
}
class CodeWithMeExecutionStackModel(val displayName: String) { val computeFrames = RdCall<ComputeFramesArg, List<CodeWithMeStackFrameModel>>() }
data class ComputeFramesArg(val firstFrameIndex: Int)
class CodeWithMeStackFrameModel { val evaluateExpression = RdCall<CodeWithMeEvaluateArg, CodeWithMeValueModel>() }
data class CodeWithMeEvaluateArg(val expression: String)
data class CodeWithMeValueModel(val name: String, val type: String?, val value: String)
data class CodeWithMeSourcePositionModel(val path: String, val line: Int)
data class DebuggerWatchesInfo(val text: String, val position: CodeWithMeSourcePositionModel?, val key: String) : DocumentExtension()

class CodeWithMeBreakpointsModel {
  val breakpointTypes = ViewableMap<String, BreakpointTypeModelBase>()
  val getCanPutAtTypes = RdCall<CanPutAtArgs, List<String>>()
  val breakpoints = ViewableMap<String, CodeWithMeBreakpointModel>()
  companion object : ModelFactory<CodeWithMeBreakpointsModel>(CodeWithMeBreakpointsModel::class, ::CodeWithMeBreakpointsModel)
}
abstract class BreakpointTypeModelBase(val id: String, val title: String)
class LineBreakpointTypeModel(id: String, title: String) : BreakpointTypeModelBase(id, title)
class CustomBreakpointTypeModel(id: String, title: String) : BreakpointTypeModelBase(id, title)
data class CanPutAtArgs(val path: String, val line: Int)
data class CodeWithMeBreakpointModel(val typeId: String, val url: String, val line: Int)

class CodeWithMeRunConfigurationsModel {
  val configurationTypes = ViewableMap<String, CodeWithMeConfigurationTypeModel>()
  val configurationFactories = ViewableMap<String, CodeWithMeConfigurationFactoryModel>()
  val runConfigurations = ViewableMap<String, CodeWithMeRunConfigurationModel>()
  val selectedConfiguration = OptProperty<String>()
  companion object : ModelFactory<CodeWithMeRunConfigurationsModel>(CodeWithMeRunConfigurationsModel::class, ::CodeWithMeRunConfigurationsModel)
}
data class CodeWithMeConfigurationTypeModel(val id: String, val displayName: String, val configurationTypeDescription: String, val icon: IconModel?,
                                            val tag: String, val helpTopic: String?, val isManaged: Boolean)
data class CodeWithMeConfigurationFactoryModel(val id: String, val typeId: String)
class CodeWithMeRunConfigurationModel(val name: String, val icon: IconModel?, val folderName: String?, val factoryId: String, val editor: SettingsEditorModelBase) {
  val execute = RdCall<CwmRunConfigurationExecuteArgs, Unit>()
}
data class CwmRunConfigurationExecuteArgs(val executorId: String)
abstract class SettingsEditorModelBase
class SimpleSettingsEditorModel(val component: BeControl) : SettingsEditorModelBase()
class SettingsEditorGroupModel(val editors: List<NamedSettingsEditorModel>) : SettingsEditorModelBase()
data class NamedSettingsEditorModel(val name: String, val editor: SimpleSettingsEditorModel)

class VfsModel {
  val files = ViewableMap<String, VfsFileModel>()
  val findFileByPath = RdCall<String, VfsFileModel?>()
  companion object : ModelFactory<VfsModel>(VfsModel::class, ::VfsModel)
}
class VfsFileModel(val name: String, val content: ByteArray)

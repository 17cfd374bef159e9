/*
 * Mirrors the breakpoint types that the protocol model publishes as local breakpoint type
 * extensions. It also turns line breakpoints set locally into breakpoints of the types the backend
 * accepts. Construction first registers one type per model entry, then registers a temporary line
 * type and listens for breakpoints of that type. Each temporary breakpoint triggers a backend
 * query for the type ids allowed at its file and line. Matching types are toggled there, and the
 * temporary breakpoint is removed. All subscriptions and registrations hang off componentLifetime,
 * which dispose terminates.
 */
package com.jetbrains.thinclient.debugger.breakpoint

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.serviceContainer.NonInjectable
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.XDebuggerUtilImpl
import com.jetbrains.ide.model.codeWithMe.CanPutAtArgs
import com.jetbrains.ide.model.codeWithMe.LineBreakpointTypeModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.codeWithMe.debugger.CommonBreakpointHost
import com.jetbrains.rd.platform.util.application
import com.jetbrains.rd.util.UsedImplicitly
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.services.IdeBackend

class ThinClientBreakpointHost
@NonInjectable constructor(project: Project,
                           override val componentLifetime: LifetimeDefinition,
                           backend: IdeBackend
) : CommonBreakpointHost(componentLifetime, backend.protocol, project), Disposable {
  companion object {
    fun getInstance(project: Project) = project.service<ThinClientBreakpointHost>()
  }

  @UsedImplicitly
  constructor(project: Project): this(project, project.defineNestedLifetime(), backend = IdeBackend.getInstance(project))

  init {
    syncBreakpointTypes()
    listenBreakpointRequests()
  }

  // The callback runs only when the backend answers, after this method has returned. A failed or
  // cancelled task yields an empty list. Otherwise the list holds only registered
  // ThinClientLineBreakpointType extensions whose id the backend returned.
  fun getCanPutAtTypesAsync(file: VirtualFile, line: Int, block: (List<XLineBreakpointType<out XBreakpointProperties<*>?>?>) -> Unit) {
    model.getCanPutAtTypes.start(CanPutAtArgs(file.path, line)).result.advise(componentLifetime) {
      if (it !is RdTaskResult.Success) {
        block(listOf())
      } else {
        // A set makes the id lookup cheap and collapses duplicate ids.
        val typeIds = it.value.toSet()
        val types = XBreakpointType.EXTENSION_POINT_NAME.point.extensionList
                                                                    .filterIsInstance<ThinClientLineBreakpointType>()
                                                                    .filter { typeIds.contains(it.id) }
        block(types)
      }
    }
  }

  /**
   * Defines a virtual temporary line breakpoint that can be used in local module to handle locally added breakpoints.
   * The content of created breakpoint is forwarded to host to add actual breakpoint.
   */
  private fun listenBreakpointRequests() {
    val breakpointType = TemporaryLineBreakpointType(project)
    val extension = XBreakpointType.EXTENSION_POINT_NAME.point
    // Registration is posted to the application queue, so the type is not yet registered when this
    // method returns. Its disposable is nested in componentLifetime, so terminating that lifetime
    // unregisters it.
    application.invokeLater {
      val temporaryTypeDisposable = componentLifetime.createNestedDisposable()
      extension.registerExtension(breakpointType, temporaryTypeDisposable)
    }

    val listener = object : XBreakpointListener<XLineBreakpoint<XBreakpointProperties<*>>> {
      override fun breakpointAdded(breakpoint: XLineBreakpoint<XBreakpointProperties<*>>) {
        // A breakpoint with no source position is returned from here untouched, so it is not
        // removed.
        val position = breakpoint.sourcePosition ?: return
        getCanPutAtTypesAsync(position.file, position.line) { types ->
          if (types.isNotEmpty())
            XDebuggerUtilImpl.toggleAndReturnLineBreakpoint(project, types, position, false, null, true)
          // The temporary breakpoint is always removed
          XDebuggerUtil.getInstance().removeBreakpoint(project, breakpoint)
        }
      }
    }

    // Passing breakpointType limits the listener to breakpoints of the temporary type.
    XDebuggerManager.getInstance(project).breakpointManager.addBreakpointListener(breakpointType, listener)
  }

  private fun syncBreakpointTypes() {
    // The handler runs once per model entry. Its lifetime lt ends when that entry goes, which
    // unregisters the extension. LineBreakpointTypeModel entries become line types, and every
    // other entry becomes a custom type.
    model.breakpointTypes.view(componentLifetime) { lt, _, model ->
      val breakpointType = if (model is LineBreakpointTypeModel) {
        ThinClientLineBreakpointType(model)
      }
      else {
        ThinClientCustomBreakpointType(model)
      }
      val extension = XBreakpointType.EXTENSION_POINT_NAME.point
      extension.registerExtension(breakpointType, lt.createNestedDisposable())
    }
  }
  override fun urlTransformer(oldUrl: String) = oldUrl.replace("file://", "codewithme://")
  override fun beforeBreakpointAdd(breakpoint: XBreakpoint<*>) {}
  override fun doIgnoreBreakpoint(breakpoint: XBreakpoint<*>) = breakpoint.type is TemporaryLineBreakpointType

  override fun dispose() {
    // Ending the lifetime cancels the task subscriptions and unregisters every extension
    // registered under nested disposables.
    componentLifetime.terminate()
  }
}

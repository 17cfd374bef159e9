// Stand-in for the IDE platform's action system: only the members this project calls.
package com.intellij.openapi.actionSystem

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.ex.ActionRuntimeRegistrar
import com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer
import com.intellij.openapi.application.impl.ApplicationImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.serviceContainer.Plugins
import org.w3c.dom.Element
import java.awt.Component
import java.util.function.Supplier
import javax.swing.KeyStroke
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

abstract class AnAction(text: String? = null) {
  constructor(text: Supplier<String>) : this(text.get())
  val templatePresentation = Presentation(text)
  var shortcutSet = ShortcutSet()
  open fun update(e: AnActionEvent) {}
  abstract fun actionPerformed(e: AnActionEvent)
  open fun displayTextInToolbar() = false
}

/** A plugin.xml group: its actions, in order. */
class DefaultActionGroup(private val children: List<AnAction>) : AnAction() {
  fun getChildren(e: AnActionEvent?) = children.toTypedArray()
  override fun actionPerformed(e: AnActionEvent) {}
}

abstract class Shortcut
class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?) : Shortcut()
open class ShortcutSet(vararg val shortcuts: Shortcut)
class CustomShortcutSet(vararg shortcuts: Shortcut) : ShortcutSet(*shortcuts)

fun interface DataContext {
  fun getData(dataId: String): Any?
  companion object {
    @JvmField val EMPTY_CONTEXT = DataContext { null }
  }
}

class DataKey<T>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getData(dataContext: DataContext) = dataContext.getData(name) as T?
}

object CommonDataKeys {
  @JvmField val PROJECT = DataKey<Project>("project")
  @JvmField val EDITOR = DataKey<Editor>("editor")
}

object PlatformDataKeys {
  @JvmField val CONTEXT_COMPONENT = DataKey<Component>("contextComponent")
  @JvmField val SELECTED_ITEMS = DataKey<Array<Any>>("selectedItems")
  @JvmField val COPY_PROVIDER = DataKey<CopyProvider>("copyProvider")
  @JvmField val CUT_PROVIDER = DataKey<CutProvider>("cutProvider")
  @JvmField val PASTE_PROVIDER = DataKey<PasteProvider>("pasteProvider")
  @JvmField val DELETE_ELEMENT_PROVIDER = DataKey<DeleteProvider>("deleteElementProvider")
}

object SimpleDataContext {
  @JvmStatic fun getProjectContext(project: Project?) = of(CommonDataKeys.PROJECT to project)
  @JvmStatic fun of(vararg data: Pair<DataKey<*>, Any?>) = DataContext { id -> data.firstOrNull { it.first.name == id }?.second }
}

open class AnActionEvent(val dataContext: DataContext, val place: String, val presentation: Presentation) {
  val project get() = CommonDataKeys.PROJECT.getData(dataContext)

  companion object {
    @JvmStatic fun createFromDataContext(place: String, presentation: Presentation?, dataContext: DataContext) =
      AnActionEvent(dataContext, place, presentation ?: Presentation())
    @JvmStatic fun createFromAnAction(action: AnAction, inputEvent: Any?, place: String, dataContext: DataContext) =
      AnActionEvent(dataContext, place, action.templatePresentation.clone())
  }
}

// plugin.xml actions and groups, then every actionConfigurationCustomizer extension (both kinds), on first getInstance().
open class ActionManager : ActionRuntimeRegistrar {
  private val actions = HashMap<String, AnAction>()

  @Synchronized fun getAction(actionId: String) = actions[actionId]
  /**
   * In this stub a second registration under the same id silently replaces the first, while the
   * platform reports an error and keeps the action already registered.
   */
  @Synchronized fun registerAction(actionId: String, action: AnAction) { actions[actionId] = action }
  @Synchronized override fun replaceAction(actionId: String, newAction: AnAction) { actions[actionId] = newAction }

  // update, then actionPerformed when enabled and visible; returns the event.
  fun tryToExecute(action: AnAction, place: String, dataContext: DataContext) = AnActionEvent.createFromAnAction(action, null, place, dataContext).also {
    // This stub runs the action at once on the calling thread and returns the event, while the
    // platform's tryToExecute returns an ActionCallback.
    action.update(it)
    if (it.presentation.isEnabledAndVisible) action.actionPerformed(it)
  }

  private fun load() {
    for (a in Plugins.actions) try {
      val action = ApplicationImpl.instance.instantiateClass<AnAction>(a.getAttribute("class"))
      a.getAttribute("text").ifEmpty { null }?.let { action.templatePresentation.text = it }
      val keys = a.getElementsByTagName("keyboard-shortcut")
      action.shortcutSet = ShortcutSet(*Array(keys.length) {
        val k = keys.item(it) as Element
        KeyboardShortcut(KeyStroke.getKeyStroke(k.getAttribute("first-keystroke")), KeyStroke.getKeyStroke(k.getAttribute("second-keystroke")))
      })
      actions[a.getAttribute("id")] = action
    }
    catch (e: Throwable) { Logger.getInstance(ActionManager::class.java).error("cannot create action ${a.getAttribute("id")}", e) }
    for ((id, children) in Plugins.groups) actions[id] = DefaultActionGroup(children.mapNotNull { actions[it] })
    for (c in ExtensionPointName<ActionConfigurationCustomizer>("com.intellij.actionConfigurationCustomizer").extensionList) {
      c.customize(this)
      if (c is ActionConfigurationCustomizer.LightCustomizeStrategy) suspend { c.customize(this as ActionRuntimeRegistrar) }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
    }
  }

  companion object {
    /**
     * This stub builds the manager once per JVM on first use, while the platform fetches it as an
     * application service.
     */
    private val manager by lazy { ActionManager().apply { load() } }
    @JvmStatic fun getInstance() = manager
  }
}

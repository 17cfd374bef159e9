// Stand-in for the rd client's completion over the protocol: only the members this project calls.
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.*
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.IRdCall
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.*
import java.io.Closeable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

enum class CompletionSessionState { Inactive, Requested, Completed }

private fun identifierStart(text: CharSequence, offset: Int): Int {
  var start = offset
  while (start > 0 && Character.isJavaIdentifierPart(text[start - 1])) start--
  return start
}

/** Runs its provider in editors bound to a host's text control. */
abstract class ProtocolCompletionContributor : CompletionContributor() {
  abstract fun createCompletionProvider(): CompletionProvider<CompletionParameters>

  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    if (parameters.editor.getTextControlId() != null) createCompletionProvider().addCompletions(parameters, result)
  }
}

abstract class ProtocolCompletionProvider(contributor: ProtocolCompletionContributor) : CompletionProvider<CompletionParameters>() {
  abstract fun createCompletionConsumer(initialResultSet: CompletionResultSet, prefix: String, camelHumpMatcher: CamelHumpMatcher, allSmallLetters: Boolean, onlyFirstLetterIsCapital: Boolean, casingIsDescendant: Boolean, params: CompletionParameters): CompletionResultSet
  abstract fun processItem(lookupElement: LookupElement, prefix: String, customFilter: (ProtocolLookupItemBase) -> Boolean): Boolean

  /** The host's items at the caret; the custom filter keeps those the typed prefix matches. */
  override fun addCompletions(parameters: CompletionParameters, result: CompletionResultSet) {
    val (project, editor, offset) = Triple(parameters.project, parameters.editor, parameters.offset)
    val prefix = editor.document.charsSequence.let { it.substring(identifierStart(it, offset), offset) }
    val matcher = CamelHumpMatcher(prefix)
    val rest = prefix.drop(1)
    val consumer = createCompletionConsumer(result.withPrefixMatcher(matcher), prefix, matcher, prefix == prefix.lowercase(),
      prefix.take(1).any { it.isUpperCase() } && rest == rest.lowercase(), false, parameters)
    val items = FrontendCompletionHost.getInstance(project).requestItems(editor.getTextControlId()!!, offset)
    if (items.isEmpty()) CompletionSessionHeuristics.getInstance(project).adviceTerminateIfNoResults(project)
    for (item in items) if (processItem(item, prefix) { matcher.prefixMatches(it.lookupString) }) consumer.addElement(item)
  }
}

/** An item the host offered, for as long as its session lasts. */
abstract class ProtocolLookupItemBase(val backend: IdeBackend, val completionItem: CompletionItem, val sessionLifetime: Lifetime) : LookupElement() {
  val project: Project get() = backend.project
  val displayName: String get() = completionItem.lookupString
  override val lookupString: String get() = completionItem.lookupString

  /** The text, plus the completion char unless that is Enter, Tab, statement completion or none. */
  fun guessPastedText(completionChar: Char) = if (completionChar in "\n\t\r\u0000") displayName else displayName + completionChar

  /** Replaces the typed prefix (with Tab also the rest of the word) by the text, caret after it. */
  fun insertPlainCompletionString(completionChar: Char, text: String, editor: Editor, psiFile: PsiFile, host: FrontendCompletionHost, groupId: Int) {
    val chars = editor.document.charsSequence
    val start = identifierStart(chars, editor.caretModel.offset)
    var end = editor.caretModel.offset
    if (completionChar == '\t') while (end < chars.length && Character.isJavaIdentifierPart(chars[end])) end++
    editor.document.replaceString(start, end, text)
    editor.caretModel.moveToOffset(start + text.length)
  }

  fun nextGroupId() = groupIds.incrementAndGet()

  companion object {
    private val groupIds = AtomicInteger()
  }
}

abstract class ProtocolLookupItem(backend: IdeBackend, completionItem: CompletionItem, val completeItem: IRdCall<CompleteData, Boolean>, sessionLifetime: Lifetime) :
  ProtocolLookupItemBase(backend, completionItem, sessionLifetime)

fun LookupElement.tryGetProtocolItem() = this as? ProtocolLookupItemBase

abstract class FrontendCompletionHost(val project: Project) {
  @Volatile
  var isInsertingItem = false
    private set

  /** Open while a chosen item is inserted. */
  val completeItemCookie: Closeable
    get() {
      beforeCompletionItemInserted(IdeBackend.getInstance(project))
      isInsertingItem = true
      return Closeable { isInsertingItem = false }
    }

  abstract fun beforeCompletionItemInserted(backend: IdeBackend)
  /** Starts a session; gives the host's items, none if it ended first. Blocks: not on the event thread. */
  abstract fun requestItems(textControlId: TextControlId, offset: Int): List<ProtocolLookupItem>
  abstract fun endSession()

  companion object {
    fun getInstance(project: Project): FrontendCompletionHost = project.service()
  }
}

/** Requests go through a merging queue; a new session ends the one before. */
abstract class PreemptiveCompletionHost(project: Project) : FrontendCompletionHost(project) {
  val state = Property(CompletionSessionState.Inactive)
  val preemptiveCompletionQueue = MergingUpdateQueue("preemptiveCompletion", 100, true, null, project)
  private var session: LifetimeDefinition? = null
  @Volatile
  private var items = emptyList<ProtocolLookupItem>()

  abstract fun initParams()
  abstract fun completionStarted(sessionLifetime: Lifetime, offset: Int)
  abstract fun isConsumerReady(): Boolean
  abstract fun createProtocolLookupItem(backend: IdeBackend, completionItem: CompletionItem, completeCall: IRdCall<CompleteData, Boolean>, currentSessionLifetime: Lifetime): ProtocolLookupItem

  init {
    initParams()
  }

  override fun endSession() { session?.terminate() }

  /** Waits (at most 30 s) for the consumer to be ready. */
  override fun requestItems(textControlId: TextControlId, offset: Int): List<ProtocolLookupItem> {
    endSession()
    val session = project.lifetime.createNested().also { session = it }
    session.onTermination { state.value = CompletionSessionState.Inactive }
    state.value = CompletionSessionState.Requested
    completionStarted(session, offset)
    val backend = IdeBackend.getInstance(project)
    val model = CompletionModel.create(session, backend.protocol)
    preemptiveCompletionQueue.queue(object : Update(this) {
      override fun run() = model.complete.start(session, CompletionRequest(textControlId, offset)).result.advise(session) { result ->
        items = (result as? RdTaskResult.Success)?.value.orEmpty().map { createProtocolLookupItem(backend, it, model.completeItem, session) }
        state.value = CompletionSessionState.Completed
      }
    })
    val ready = CountDownLatch(1)
    val waiting = project.lifetime.createNested()
    state.advise(waiting) { if (isConsumerReady()) ready.countDown() }
    ready.await(30, TimeUnit.SECONDS)
    waiting.terminate()
    return if (state.value == CompletionSessionState.Completed && this.session === session) items else emptyList()
  }
}

open class CompletionSessionHeuristics(val project: Project) {
  /** Base: for chars that continue an identifier, or none. */
  open fun shouldRescheduleDefaultStrategy(character: Char?) = character == null || Character.isJavaIdentifierPart(character)

  /** Base: the session ends. */
  open fun adviceTerminateIfNoResults(project: Project) = FrontendCompletionHost.getInstance(project).endSession()

  companion object {
    fun getInstance(project: Project): CompletionSessionHeuristics = project.service()
  }
}

abstract class AutoPopupHost(val project: Project)

/** Opens a soft lookup where the host asks for an auto-popup that is current, unless an item is being inserted. */
abstract class FrontendAutoPopupHost(project: Project) : AutoPopupHost(project) {
  protected val logger = Logger.getInstance(FrontendAutoPopupHost::class.java)
  @Volatile
  private var soft = false
  val isNextLookupSoft get() = soft
  /** The lookup of the last auto-popup. */
  val lookup = CompletableFuture<Lookup>()

  abstract fun isUpToDateAutopopup(result: AutoPopupResult, textControlId: TextControlId): Boolean
  abstract fun initBeforeTypingListener(focusedTextControlLifetime: Lifetime)

  fun setNextLookupSoft(value: Boolean) { soft = value }

  init {
    val editors = FrontendTextControlHost.getInstance(project)
    editors.focusedTextControl.viewNotNull(project.lifetime) { lifetime, _ -> initBeforeTypingListener(lifetime) }
    CompletionModel.create(project.lifetime, IdeBackend.getInstance(project).protocol).autoPopup.advise(project.lifetime) { result ->
      val editor = editors.tryGetEditor(result.textControlId)
      if (editor != null && !FrontendCompletionHost.getInstance(project).isInsertingItem && isUpToDateAutopopup(result, result.textControlId)) {
        setNextLookupSoft(true)
        CompletableFuture.runAsync { lookup.obtrudeValue(CodeCompletionHandlerBase().invokeCompletion(project, editor, isNextLookupSoft)) }
      }
    }
  }
}

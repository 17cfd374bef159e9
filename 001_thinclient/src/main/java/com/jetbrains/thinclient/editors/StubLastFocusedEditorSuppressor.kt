/*
 * Placeholder suppressor for last-focused editor changes: it reports that suppression may happen,
 * yet suppress and force-release requests are never honoured and a veto throws.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.editors.ILastFocusedEditorSuppressor

class StubLastFocusedEditorSuppressor : ILastFocusedEditorSuppressor {
    private val logger = Logger.getInstance(StubLastFocusedEditorSuppressor::class.java)

    override fun getMaySuppress(): Boolean {
        // Logs on every call, so frequent callers produce a log line each time.
        logger.info("TODO: Drop this method usage")
        return true
    }

    override fun suppressForLastFocusedEditorChanges(lifetime: Lifetime, reason: String): Boolean {
        // False signals no suppression was applied; the lifetime and reason are ignored.
        return false
    }

    override fun forceReleaseSuppressionForLastFocusedEditor(reason: String): Boolean {
        return false
    }

    override fun vetoSuppression(lifetime: Lifetime, reason: String) {
        throw UnsupportedOperationException()
    }
}

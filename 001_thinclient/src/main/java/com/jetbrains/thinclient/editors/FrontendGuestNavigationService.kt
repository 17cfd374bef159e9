/*
 * Forwards guest navigation requests to the backend, logging the relative path and offset, then
 * firing a NavigationByPath signal on the solution model.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.codeWithMe.editors.GuestNavigationService
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.NavigationByPath

class FrontendGuestNavigationService(private val project: Project) : GuestNavigationService(project) {
    private val logger = Logger.getInstance(FrontendGuestNavigationService::class.java)

    override fun navigateViaBackend(pathRelativeToBasePath: String, offset: Int) {
        logger.info("sending request to backend to navigate to $pathRelativeToBasePath with offset $offset")
        // Firing the signal returns nothing, so this method cannot report whether navigation
        // succeeded.
        IdeBackend.getInstance(project).solution.navigate.fire(NavigationByPath(pathRelativeToBasePath, offset))
    }
}

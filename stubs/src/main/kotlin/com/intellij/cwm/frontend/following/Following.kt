// Stand-in for the rd platform's following of another user: only the members this project calls.
package com.intellij.cwm.frontend.following

import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull

/** Calls [handler] for each user this guest starts following, with a lifetime that ends when following them ends. */
fun followContentsWhenFollowing(project: Project, key: String, lifetime: Lifetime, handler: (Lifetime, RdUserModel) -> Unit) =
  UserManager.getInstance(project).lead.viewNotNull(lifetime, handler)

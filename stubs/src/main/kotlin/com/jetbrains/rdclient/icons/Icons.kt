// Stand-in for the client's icon conversion: only the members this project calls.
package com.jetbrains.rdclient.icons

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.IconModel
import java.awt.image.BufferedImage
import javax.swing.*

fun IconModel.toIdeaIcon(project: Project?): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), id)

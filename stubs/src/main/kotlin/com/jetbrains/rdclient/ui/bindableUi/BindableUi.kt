// Stand-in for the client's views of the host's UI models: only the members this project calls.
package com.jetbrains.rdclient.ui.bindableUi

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.*
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.*

fun BeControl.getView(lifetime: Lifetime, project: Project?): JComponent =
  if (this is BeLabel) JLabel().also { l -> text.advise(lifetime) { l.text = if (isHtml) "<html>$it" else it } } else JPanel()

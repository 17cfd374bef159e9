// Stand-in for the IDE platform's status bar text panel: only the members this project calls.
package com.intellij.openapi.wm.impl.status

import javax.swing.JLabel

open class TextPanel : JLabel()

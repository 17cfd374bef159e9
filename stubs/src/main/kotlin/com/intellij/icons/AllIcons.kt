// Stand-in for the IDE platform's icon set: only the members this project calls (blank 16x16 icons).
package com.intellij.icons

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

object AllIcons {
  object General {
    @JvmField val Warning: Icon = EmptyIcon(16)
    @JvmField val Add: Icon = EmptyIcon(16)
  }

  object Nodes {
    @JvmField val Module: Icon = EmptyIcon(16)
    @JvmField val Folder: Icon = EmptyIcon(16)
  }

  object FileTypes {
    @JvmField val Custom: Icon = EmptyIcon(16)
  }
}

// Stand-in for the protocol's UI models: only the members this project calls.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

data class IconModel(val id: String)
abstract class BeControl
class BeLabel(val isHtml: Boolean) : BeControl() { val text = Property("") }

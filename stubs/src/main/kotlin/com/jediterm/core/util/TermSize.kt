// Stand-in for the terminal emulator's size type: only the members this project calls.
package com.jediterm.core.util

data class TermSize(val columns: Int, val rows: Int)

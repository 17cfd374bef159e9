package com.jetbrains.thinclient

import com.intellij.execution.impl.ConsoleViewContentType
import com.intellij.execution.impl.ConsoleViewImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rider.model.ConsoleOutputModel

/** Prints the backend's console output, present and coming, into the console while the lifetime lasts. */
fun IViewableMap<Int, ConsoleOutputModel>.syncToConsole(lifetime: Lifetime, console: ConsoleViewImpl) = view(lifetime) { _, _, chunk ->
  console.print(chunk.text, if (chunk.isError) ConsoleViewContentType.ERROR_OUTPUT else ConsoleViewContentType.NORMAL_OUTPUT)
}

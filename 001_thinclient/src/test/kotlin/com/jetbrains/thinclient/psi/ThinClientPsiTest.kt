/*
 * Checks the minimal PSI that the thin client builds over host files, which has no parser and no
 * project model. A file of the client type becomes one element holding its whole text. The lexer
 * gives a single token, directories built from paths are empty, and the project indexes report no
 * modules or content roots.
 */
package com.jetbrains.thinclient.psi

import com.intellij.lang.ParserDefinition
import com.intellij.openapi.components.service
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.impl.*
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.thinclient.fs.HostTest
import com.jetbrains.thinclient.fs.ThinClientFileType
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.Assertions.*

class ThinClientPsiTest : HostTest() {
  private val file = LightVirtualFile("a.txt", ThinClientFileType, "a b\nc")

  @Test
  fun `one leaf per file`() {
    val psi = PsiManager.getInstance(project).findFile(file) as ThinClientPsiFile
    // The whole text, newline included, is one element.
    assertEquals("a b\nc", (psi.firstChild as ThinClientPsiElement).text.toString())
    val definition = ParserDefinition.EP_NAME.extensionList.single { it is ThinClientParserDefinition }
    // No parser exists: creating one throws.
    assertThrows<IllegalStateException> { definition.createParser(project) }
    // One token covers the whole range 0 to 2, and after it the token type is null.
    definition.createLexer(project).run { start("ab", 0, 2, 0); assertEquals(2, getTokenEnd()); advance(); assertNull(getTokenType()) }
    // A backslash path still names its last segment; the directory reports no children.
    ThinClientPsiDirectory(project, "a\\b\\c").run { assertTrue(name == "c" && subdirectories.isEmpty() && files.isEmpty()) }
  }

  @Test
  fun `no roots, no modules`() {
    val info = project.service<DirectoryIndex>().getInfoForFile(file)
    // The file counts as in the project yet belongs to no module.
    assertTrue(info.isInProject(file) && info.getModule() == null)
    assertFalse(project.service<ProjectFileIndexFacade>().isInProjectScope(file))
    val index = project.service<ProjectFileIndex>()
    // iterateContent visits nothing, since fail would throw, and returns true.
    assertTrue(index.getModuleForFile(file) == null && index.iterateContent { fail() })
  }
}

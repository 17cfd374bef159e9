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
  fun `a file is one leaf, a directory only a path`() {
    val psi = PsiManager.getInstance(project).findFile(file) as ThinClientPsiFile
    val leaf = psi.firstChild as ThinClientPsiElement
    assertEquals("a b\nc", leaf.text.toString())
    val definition = ParserDefinition.EP_NAME.extensionList.single { it is ThinClientParserDefinition }
    assertThrows<IllegalStateException> { definition.createParser(project) }
    val lexer = definition.createLexer(project).apply { start("a b", 0, 3, 0) }
    assertEquals(ThinClientElementTypes.ELEMENT to 3, lexer.getTokenType() to lexer.getTokenEnd())
    lexer.advance()
    assertNull(lexer.getTokenType())
    val dir = ThinClientPsiDirectory(project, "a\\b\\c")
    assertEquals("c", dir.name)
    assertTrue(dir.subdirectories.isEmpty() && dir.files.isEmpty())
  }

  @Test
  fun `no roots, no modules`() {
    val info = project.service<DirectoryIndex>().getInfoForFile(file)
    assertTrue(info.isInProject(file) && info.getModule() == null)
    assertFalse(project.service<ProjectFileIndexFacade>().isInProjectScope(file))
    val index = project.service<ProjectFileIndex>()
    assertTrue(index.getModuleForFile(file) == null && index.iterateContent { fail() })
  }
}

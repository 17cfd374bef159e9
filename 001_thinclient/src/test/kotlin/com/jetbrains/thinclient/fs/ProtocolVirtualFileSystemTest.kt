/*
 * Checks that the codewithme file system serves the files a host publishes over the protocol.
 * HostTest opens a test project bound to an in-process protocol on a synchronous scheduler. After
 * each test it closes that project and only then terminates the lifetime. The init block below
 * plays the host side: it fills the file map and answers path lookups, logging each path asked so
 * the tests can count round trips to the host.
 */
package com.jetbrains.thinclient.fs

import com.intellij.idea.TestApplication
import com.intellij.openapi.fileEditor.UniqueVFilePathBuilder
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.ide.model.codeWithMe.*
import com.jetbrains.rd.framework.*
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.protocol.attachProtocol
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.Assertions.*

abstract class HostTest {
  val lifetime = LifetimeDefinition()
  val protocol = Protocol("test", SynchronousScheduler, null, lifetime)
  val project = TestApplication.openProject("test") { it.attachProtocol(protocol) }

  @AfterEach
  fun close() = ProjectManagerEx.getInstanceEx().closeAndDispose(project).let { lifetime.terminate() }
}

class ProtocolVirtualFileSystemTest : HostTest() {
  private val fs = VirtualFileManager.getInstance().getFileSystem("codewithme") as ProtocolVirtualFileSystem
  private val asked = ArrayList<String>()

  init {
    protocol.fromHost {
      val model = VfsModel.create(lifetime, protocol)
      // The file is 3 leading bytes plus "hello", so its length is 8, yet the stream must read
      // back only "hello".
      model.files["/p/a.txt"] = VfsFileModel("a.txt", byteArrayOf(-17, -69, -65) + "hello".toByteArray())
      // Any path ending in .kt gets a new empty model and any other path gets null; every call is
      // logged in asked.
      model.findFileByPath.set { asked += it; if (it.endsWith(".kt")) VfsFileModel("x", byteArrayOf()) else null }
    }
  }

  @Test
  fun `host files are read`() {
    val file = fs.findFileByPath("/p/a.txt")!!
    assertEquals(listOf("a.txt", 8L, "hello"), listOf(file.name, file.length, String(file.inputStream.readBytes())))
    // Sync and async lookups of a path held in files must give one and the same VirtualFile, and
    // asked stays empty, so the host is never queried.
    assertEquals(setOf(file), setOf(fs.findFileByPath("/p/a.txt"), fs.findFileByPathAsync("/p/a.txt").blockingGet(1000)))
    assertEquals("a.txt", UniqueVFilePathBuilder.getInstance().getUniqueVirtualFilePath(project, file))
    // Renaming and setting content must not throw, while asking for an output stream must.
    file.rename(this, "b")
    file.setBinaryContent(byteArrayOf(), 0, 0)
    assertThrows<UnsupportedOperationException> { file.getOutputStream(this, 0, 0) }
    assertTrue(asked.isEmpty())
  }

  @Test
  fun `a miss asks the host each time`() {
    // A miss is not remembered, so /p/none reaches the host twice. A hit is remembered: B.kt is
    // asked once for two calls that return one object. C.kt is asked by the async call and again
    // by the sync one, yet both give the same object.
    assertNull(fs.findFileByPath("/p/none"))
    assertNull(fs.findFileByPath("/p/none"))
    assertSame(fs.findFileByPath("/p/B.kt"), fs.findFileByPath("/p/B.kt"))
    assertSame(fs.findFileByPathAsync("/p/C.kt").blockingGet(1000), fs.findFileByPath("/p/C.kt"))
    assertEquals(listOf("/p/none", "/p/none", "/p/B.kt", "/p/C.kt", "/p/C.kt"), asked)
  }
}

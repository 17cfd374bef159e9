// Stand-in for the IDE platform's indexing extension points: only the members this project calls.
package com.intellij.util.indexing

import com.intellij.openapi.extensions.ExtensionPointName

abstract class FileBasedIndexExtension {
  companion object {
    @JvmField val EXTENSION_POINT_NAME = ExtensionPointName<FileBasedIndexExtension>("com.intellij.fileBasedIndex")
  }
}

abstract class IndexableSetContributor {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<IndexableSetContributor>("com.intellij.indexedRootsProvider")
  }
}

// Stand-in for the IDE platform's plugin descriptor loading: only what this project uses.
package com.intellij.serviceContainer

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class ExtensionDescriptor(val epName: String, val attributes: Map<String, String>) {
  val implementation = attributes["implementation"] ?: attributes["implementationClass"] ?: attributes["instance"]
}

class ServiceDescriptor(val key: String, val implementation: String, val preload: Boolean)

// Everything declared by the META-INF/plugin.xml files on the classpath, merged.
object Plugins {
  val appServices = LinkedHashMap<String, ServiceDescriptor>()
  val projectServices = LinkedHashMap<String, ServiceDescriptor>()
  val projectComponents = mutableListOf<Pair<String, String>>()
  val extensions = mutableListOf<ExtensionDescriptor>()
  val extensionPoints = HashMap<String, String>() // EP name -> bean class
  val appListeners = mutableListOf<Pair<String, String>>()
  val projectListeners = mutableListOf<Pair<String, String>>()
  val actions = mutableListOf<Element>()
  val groups = LinkedHashMap<String, List<String>>() // group id -> its action ids
  private var loaded = false
  val classLoader: ClassLoader get() = Thread.currentThread().contextClassLoader ?: Plugins::class.java.classLoader

  @Synchronized fun load() {
    if (loaded) return
    loaded = true
    // Only these files are read, and xi:include and optional depends config files are not followed
    // as on the platform.
    for (url in classLoader.getResources("META-INF/plugin.xml")) url.openStream().use {
      parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement)
    }
  }

  private fun Element.kids() = (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()
  private fun Element.attr(name: String) = getAttribute(name).ifEmpty { null }
  private fun Element.text(tag: String) = kids().firstOrNull { it.tagName == tag }?.textContent?.trim()

  private fun parse(root: Element) {
    for (section in root.kids()) for (e in section.kids()) when (section.tagName) {
      "extensions" -> {
        val a = (0 until e.attributes.length).associate { e.attributes.item(it).nodeName to e.attributes.item(it).nodeValue }
        val impl = a["serviceImplementation"]
        // Any tag but applicationService, moduleService included, goes to projectServices, while
        // the platform keeps module services apart.
        if (impl != null) (if (e.tagName == "applicationService") appServices else projectServices)
          .put(a["serviceInterface"] ?: impl, ServiceDescriptor(a["serviceInterface"] ?: impl, impl, a["preload"] == "true"))
        else extensions.add(ExtensionDescriptor((section.attr("defaultExtensionNs") ?: "com.intellij") + "." + e.tagName, a))
      }
      "extensionPoints" -> e.attr("beanClass")?.let { extensionPoints[e.attr("qualifiedName") ?: e.getAttribute("name")] = it }
      "applicationListeners" -> appListeners.add(e.getAttribute("class") to e.getAttribute("topic"))
      "projectListeners" -> projectListeners.add(e.getAttribute("class") to e.getAttribute("topic"))
      "project-components" -> e.text("implementation-class")?.let { projectComponents.add((e.text("interface-class") ?: it) to it) }
      "actions" -> if (e.tagName == "action") actions.add(e) else e.getElementsByTagName("action").let { l -> (0 until l.length).map { l.item(it) as Element } }.let {
        actions.addAll(it)
        if (e.tagName == "group") groups[e.getAttribute("id")] = it.map { a -> a.getAttribute("id") }
      }
    }
  }
}

/*
 * Presents a configuration type described by a model to the IDE. Every display property is read
 * from the model on each call, except the icon, which is converted once at construction. Equality
 * and hashing depend on the model id alone.
 */
package com.jetbrains.thinclient.execution.configurations

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.project.Project
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.ide.model.codeWithMe.CodeWithMeConfigurationTypeModel
import com.jetbrains.rdclient.icons.toIdeaIcon

import javax.swing.Icon

class ThinClientConfigurationType(
  project: Project,
  private val model: CodeWithMeConfigurationTypeModel
) : ConfigurationType {
  /**
   * Converted once and cached; if the model has no icon, or conversion yields null, a blank
   * 16-pixel icon is used so the type always has one.
   */
  private val ideaIcon: Icon = model.icon?.toIdeaIcon(project) ?: EmptyIcon.ICON_16
  override fun getDisplayName(): String = model.displayName
  override fun getConfigurationTypeDescription(): String = model.configurationTypeDescription
  override fun getIcon() = ideaIcon
  override fun getId() = model.id
  override fun getTag(): String = model.tag
  override fun getHelpTopic(): String? = model.helpTopic
  override fun isManaged(): Boolean = model.isManaged
  /**
   * The type supplies no factories of its own.
   */
  override fun getConfigurationFactories() = emptyArray<ConfigurationFactory>()

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    // Compares this type's id, which is model.id, with the other's model id; display name and
    // other fields are ignored, so two instances from different models with equal ids are equal.
    return id == (other as ThinClientConfigurationType).model.id
  }

  override fun hashCode(): Int {
    return model.id.hashCode()
  }
}

/*
 * Action timestamp that identifies the context component through a reference. Equality and hashing
 * go by the referenced component rather than by the model itself.
 */
package com.jetbrains.thinclient.actions.timestamps

import com.jetbrains.rider.model.TransientTimestampModel
import java.awt.Component
import java.lang.ref.Reference

class ContextComponentTimestampModel(private val componentRef: Reference<Component>) : TransientTimestampModel() {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null || this::class != other::class) return false
    other as ContextComponentTimestampModel
    // After both references are cleared, get() returns null on each side, so the two models
    // compare equal.
    return componentRef.get() == other.componentRef.get()
  }

  override fun hashCode(): Int {
    // Once the referent is gone, the hash falls back to super.hashCode() alone.
    return componentRef.get()?.hashCode()?.let { 31 * super.hashCode() + it } ?: super.hashCode()
  }
}

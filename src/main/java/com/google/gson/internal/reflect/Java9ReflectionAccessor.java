/*
 * Makes a reflected member accessible, and turns any runtime refusal into a JsonIOException that
 * names the member.
 */
package com.google.gson.internal.reflect;

import com.google.gson.JsonIOException;

import java.lang.reflect.AccessibleObject;

/**
 * The variant for Java 9 and later, where the module system may refuse access.
 */
final class Java9ReflectionAccessor extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject ao) {
    try {
      ao.setAccessible(true);
    } catch (RuntimeException e) {
      throw new JsonIOException("Failed making " + ao + " accessible; either change its visibility"
          + " or write a custom TypeAdapter for its declaring type", e);
    }
  }
}

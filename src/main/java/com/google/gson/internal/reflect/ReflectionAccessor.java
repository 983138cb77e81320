/*
 * Chooses, once when the class loads, which variant makes reflected members accessible, and gives
 * that one object to every caller of getInstance.
 */
package com.google.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

import app.util.JavaVersion;

public abstract class ReflectionAccessor {
  // Chosen once, by the major Java version of the running VM
  private static final ReflectionAccessor instance =
      JavaVersion.getMajorVersion() < 9 
          ? new PreJava9ReflectionAccessor()
          : new Java9ReflectionAccessor();

  /**
   * Returns the single shared instance; no other instance is ever created.
   */
  public static ReflectionAccessor getInstance() {
    return instance;
  }

  /**
   * The Java 9 variant wraps a refusal in JsonIOException; the older one lets the exception
   * propagate.
   */
  public abstract void makeAccessible(AccessibleObject ao);
}

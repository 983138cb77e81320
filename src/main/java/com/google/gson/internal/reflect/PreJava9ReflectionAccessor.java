/*
 * Makes a reflected member accessible with a bare setAccessible call; any exception it throws
 * reaches the caller unwrapped.
 */
package com.google.gson.internal.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * The variant for Java before 9: plain setAccessible.
 */
final class PreJava9ReflectionAccessor extends ReflectionAccessor {
  @Override
  public void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}

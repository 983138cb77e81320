package com.google.gson.internal.A;

import java.lang.reflect.AccessibleObject;

/**
 * The variant for Java before 9: plain setAccessible.
 */
final class a_2 extends b_2 {
  @Override
  public void a(AccessibleObject ao) {
    ao.setAccessible(true);
  }
}

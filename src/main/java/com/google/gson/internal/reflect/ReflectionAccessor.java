package com.google.gson.internal.A;

import java.lang.reflect.AccessibleObject;

import app.util.JavaVersion;

public abstract class b_2 {
  // Chosen once, by the major Java version of the running VM
  private static final b_2 a =
      JavaVersion.getMajorVersion() < 9 
          ? new a_2()
          : new c_2();

  /**
   * Returns the single shared instance; no other instance is ever created.
   */
  public static b_2 a() {
    return a;
  }

  public abstract void a(AccessibleObject ao);
}

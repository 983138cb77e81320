/*
 * Checks that ReflectionAccessor.makeAccessible lets JavaVersion's static field majorVersion be
 * read reflectively, giving the same value that getMajorVersion() returns.
 */
package com.google.gson.internal.reflect;

import static org.junit.Assert.assertEquals;

import app.util.JavaVersion;

import java.lang.reflect.Field;

import org.junit.Test;

public class ReflectionAccessorTest {
    @Test
    public void makesAPrivateMemberAccessible() throws Exception {
        Field field = JavaVersion.class.getDeclaredField("majorVersion");
        ReflectionAccessor.getInstance().makeAccessible(field);
        assertEquals(JavaVersion.getMajorVersion(), field.get(null));
    }
}

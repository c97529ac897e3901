/*
 * UserEvent equality, also as used by a HashSet, depends on name and tag; a null tag matches a tag
 * equal to the name, and events with an empty name are never equal.
 */
package com.pritatia.game.common.event;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class UserEventTest {

    @Test
    public void eventsWithTheSameNameAndTagAreEqual() {
        assertEquals(new UserEvent("pay", "pay"), new UserEvent("pay", null));
        assertTrue(new java.util.HashSet<>(java.util.Arrays.asList(new UserEvent("pay", "pay"))).contains(new UserEvent("pay", null)));
        assertNotEquals(new UserEvent("pay", "a"), new UserEvent("pay", "b"));
        assertNotEquals(new UserEvent("pay", "a"), new UserEvent("buy", "a"));
        // Even two events built the same way differ when the name is empty.
        assertNotEquals(new UserEvent("", "a"), new UserEvent("", "a"));
    }
}

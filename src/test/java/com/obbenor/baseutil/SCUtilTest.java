/*
 * Pins down the rules of SCUtil's void check, its null-tolerant equals and its %s formatter.
 */
package com.obbenor.baseutil;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SCUtilTest {

    @Test
    void voidValuesAreNullOrBlankAndEqualEachOther() {
        assertTrue(SCUtil.isVoid((Object) null));
        assertTrue(SCUtil.isVoid((Object) "  "));
        assertFalse(SCUtil.isVoid((Object) 0));
        assertTrue(SCUtil.isVoid(" "));
        assertFalse(SCUtil.isVoid("a"));
        // null and a blank string both count as void and so compare equal, while a void value
        // never equals a non-void one.
        assertTrue(SCUtil.equals(null, " "));
        assertTrue(SCUtil.equals("a", "a"));
        assertFalse(SCUtil.equals("a", null));
        assertFalse(SCUtil.equals(null, "a"));
    }

    @Test
    void fmtReplacesPlaceholdersInOrder() {
        assertEquals("a-b-c", SCUtil.fmt("%s-%s-%s", "a", "b", "c"));
        assertEquals("x=-", SCUtil.fmt("x=%s-", (Object) null));
        // A placeholder with no argument stays as %s, and arguments beyond the placeholders are
        // ignored.
        assertEquals("1 and %s", SCUtil.fmt("%s and %s", 1));
        assertEquals("only", SCUtil.fmt("only", "extra", "more"));
        // The search for the next slot runs through text that was just inserted. So a%s fills the
        // first slot, b then fills the %s that came with it, and the template's second slot is
        // left untouched.
        assertEquals("ab-%s", SCUtil.fmt("%s-%s", "a%s", "b"));
    }
}

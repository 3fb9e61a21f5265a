/*
 * resolve trims and upper-cases its key, returns an alias's upper-cased target, passes unknown
 * keys through upper-cased, turns blanks into an empty string and returns null for null.
 */
package com.jalrolix.dmscore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AliasMapTest {
    @Test
    public void resolvesAliasesCaseAndBlankInsensitively() {
        AliasMap map = new AliasMap();
        map.addAlias(" vnd ", "dong");
        // A blank target leaves the key resolving to itself, so "empty" gives EMPTY.
        map.addAlias("empty", " ");
        assertEquals("DONG", map.resolve("Vnd "));
        assertEquals("USD", map.resolve("usd"));
        assertEquals("EMPTY", map.resolve("empty"));
        assertEquals("", map.resolve("  "));
        assertNull(map.resolve(null));
    }
}

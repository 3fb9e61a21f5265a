package com.jalrolix.dmscore.util;

import java.util.HashMap;

/**
 * AliasMap can be used to map one string to another string
 *
 */
public class AliasMap {
	/**
	 * Keys are stored trimmed and in upper case; resolve normalises its input the same way before
	 * looking it up.
	 */
	private HashMap<String, String> aliases = new HashMap<>();
	
	 /**
     * Resolve a string: if there is an alias for it in the map, return the alias, otherwise
     * return the original string.
     *
     * @param alias or original string
     * @return string which is result
     */
    public String resolve(String alias) {
        // null gives null, blank gives "", an unknown key gives the key in upper case, and a key
        // mapped to "" also gives the key.
        if (alias == null) {
            return null;
        }
        alias = alias.trim();
        if ("".equals(alias)) return "";
        alias = alias.toUpperCase();
        Object value = aliases.get(alias);
        if (value == null) {
            return alias;
        } else {
            String stringValue = (String)value;
            if ("".equals(stringValue)) {
                stringValue = alias;
            }
            return stringValue;
        }
    }
    
    /**
     * Add a new key-value pair to the hash map.
     *
     * @param key   as key of mapping
     * @param value as value of mapping
     */
    public void addAlias(String key, String value) {
        // Both key and value are trimmed and upper-cased, so null is not accepted; adding an
        // existing key replaces its value.
        aliases.put(key.trim().toUpperCase(), value.trim().toUpperCase());
    }


}

package org.brarevan.util;

/**
 * Handle the resource key value
 */
public interface ResourceKeyValueHandler {
    
    /**
     * Handle K-V from resources
     * @param key
     * @param value
     * @return the new key and value pair array
     */
    public String[] handleKeyValue(String key, String value);
    
}

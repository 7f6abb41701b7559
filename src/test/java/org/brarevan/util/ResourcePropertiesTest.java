/*
 * Checks that ResourceProperties loads a properties file or a classpath resource, returns keys in
 * the order they appear in the file, applies an optional key-value handler that can rename keys
 * and change values, and gives empty properties for a missing file.
 */
package org.brarevan.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcePropertiesTest {
    
    private static String write(Path dir) throws Exception {
        Path file = dir.resolve("order.properties");
        // The keys are written out of alphabetical order, so the order checks fail unless the file
        // order is kept.
        Files.write(file, "zeta=26\nalpha=1\nmid=13\n".getBytes());
        return file.toString();
    }
    
    @Test
    void fileKeysComeBackInTheFileOrder(@TempDir Path dir) throws Exception {
        ResourceProperties rp = new ResourceProperties(write(dir));
        assertEquals(Arrays.asList("zeta", "alpha", "mid"), Collections.list(rp.keys()));
        assertEquals("1", rp.getProperty("alpha"));
    }
    
    @Test
    void classpathResourceLoads() {
        // The path names the classpath resource sample.properties rather than a file in a
        // temporary directory.
        assertEquals("hello", new ResourceProperties("/sample.properties").getProperty("greeting"));
    }
    
    @Test
    void renamingHandlerGivesTheNewKeysInOrder(@TempDir Path dir) throws Exception {
        ResourceProperties rp = new ResourceProperties(write(dir), new ResourceKeyValueHandler() {
            public String[] handleKeyValue(String key, String value) {
                // Each pair is replaced by the returned one, so alpha=1 is stored as app.alpha=10
                // and alpha itself is gone.
                return new String[] {"app." + key, value + "0"};
            }
        });
        assertEquals(Arrays.asList("app.zeta", "app.alpha", "app.mid"), Collections.list(rp.keys()));
        assertEquals(Arrays.asList("app.zeta", "app.alpha", "app.mid"), Arrays.asList(rp.stringPropertyNames().toArray()));
        assertEquals("10", rp.getProperty("app.alpha"));
        assertNull(rp.getProperty("alpha"));
        // Removing a key keeps the remaining keys in their order.
        rp.remove("app.alpha");
        assertEquals(Arrays.asList("app.zeta", "app.mid"), Collections.list(rp.keys()));
    }
    
    @Test
    void missingFileGivesEmptyProperties(@TempDir Path dir) {
        // A file that does not exist gives empty properties, with no exception from the
        // constructor.
        ResourceProperties rp = new ResourceProperties(dir.resolve("none.properties").toString());
        assertTrue(rp.isEmpty());
        assertTrue(rp.keySet().isEmpty());
    }
}

/*
 * Tests ArgsHandler: a value given under one alias of a slash-joined option can be read under
 * every alias, and validate returns false for help, no arguments, an unknown option, an option
 * lacking its value or a missing mandatory option.
 */
package org.brarevan.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ArgsHandlerTest {
    
    /**
     * Builds a handler with options -f/--file and -p/--port, of which only -f/--file is mandatory,
     * plus one help line that the help check looks for.
     */
    private static ArgsHandler handler(String... args) {
        return new ArgsHandler(new String[] {"-f/--file", "-p/--port"}, new String[] {"-f/--file"},
            new String[] {"-f/--file <name>, the file to read"}, args);
    }
    
    @Test
    void validateSetsTheValueUnderEveryAlias() {
        ArgsHandler ah = handler("--file", "a.txt", "-p", "80");
        assertTrue(ah.validate());
        assertEquals("a.txt", ah.getProperty("-f"));
        assertEquals("a.txt", ah.getProperty("--file"));
        assertEquals("80", ah.getProperty("--port"));
    }
    
    @Test
    void validateRefusesHelpNoArgumentsUnknownAndMissingMandatory() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the help text printed for -h can be checked; the
        // finally block restores it even if the assertion fails.
        System.setOut(new PrintStream(out, true));
        try {
            assertFalse(handler("-h").validate());
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("-f/--file <name>, the file to read"));
        assertFalse(handler().validate());
        assertFalse(handler("-x", "1").validate());
        assertFalse(handler("-p", "80", "-f").validate());
        assertFalse(handler("-p", "80").validate());
    }
}

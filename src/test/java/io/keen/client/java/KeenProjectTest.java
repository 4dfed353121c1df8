/*
 * Tests building a KeenProject from explicit values or from an Environment, and JacksonJsonHandler
 * writing and reading JSON through a Writer and a Reader.
 */
package io.keen.client.java;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class KeenProjectTest {

    @Test
    void projectFromValuesAndEnvironmentRefusesEmptyId() {
        KeenProject project = new KeenProject("p1", "w", null);
        assertEquals("p1", project.getProjectId());
        assertEquals("w", project.getWriteKey());
        assertNull(project.getReadKey());

        // Only the project id and read key getters are overridden, and only those two values are
        // checked.
        KeenProject fromEnv = new KeenProject(new Environment() {
            public String getKeenProjectId() {
                return "p2";
            }

            public String getKeenReadKey() {
                return "r";
            }
        });
        assertEquals("p2", fromEnv.getProjectId());
        assertEquals("r", fromEnv.getReadKey());

        // An empty id is refused just as a null one is, even when both keys are given.
        assertThrows(IllegalArgumentException.class, () -> new KeenProject("", "w", "r"));
        assertThrows(IllegalArgumentException.class, () -> new KeenProject(null, "w", "r"));
    }

    @Test
    void jacksonHandlerWritesDatesAsTextAndReadsMaps() throws Exception {
        JacksonJsonHandler handler = new JacksonJsonHandler();
        StringWriter out = new StringWriter();
        handler.writeJson(out, Map.of("at", new Date(0), "n", 1));
        // Date(0) is the epoch, so the output must hold its ISO-8601 text with a +00:00 offset;
        // the message shows the full output on failure.
        assertTrue(out.toString().contains("\"at\":\"1970-01-01T00:00:00.000+00:00\""), out.toString());

        Map<String, Object> read = handler.readJson(new StringReader("{\"a\":{\"b\":[1,\"x\"]},\"c\":true}"));
        // Nested objects come back as maps and arrays as lists, so the tree equals one built with
        // Map.of and List.of.
        assertEquals(Map.of("a", Map.of("b", List.of(1, "x")), "c", true), read);
    }
}

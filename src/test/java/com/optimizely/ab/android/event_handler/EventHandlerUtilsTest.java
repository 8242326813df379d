/*
 * Round-trip tests for the event compression helpers. compress() turns a string into shorter text
 * drawn only from the Base64 alphabet, and decompress() gives the exact original back. The tests
 * cover both highly repetitive input and near-random input that overflows one buffer.
 */
package com.optimizely.ab.android.event_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class EventHandlerUtilsTest {

    @Test
    public void compressThenDecompressGivesTheEvent() throws Exception {
        // An event repeated 200 times is very redundant, so the compressed text must come out
        // shorter. The regex then checks that it uses only Base64 letters, digits, plus, slash and
        // padding.
        String event = "{\"visitors\":[{\"visitor_id\":\"42\"}],\"client_name\":\"android-sdk\"}".repeat(200);
        String compressed = EventHandlerUtils.compress(event);
        assertTrue(compressed.length() < event.length());
        assertTrue(compressed.matches("[A-Za-z0-9+/=]+"));
        assertEquals(event, EventHandlerUtils.decompress(compressed));
    }

    @Test
    public void outputLargerThanOneBufferRoundTrips() throws Exception {
        // Random letters barely compress, so the deflate and inflate loops take several passes.
        StringBuilder text = new StringBuilder();
        // The fixed seed 7 makes the 100,000 letters identical on every run.
        Random random = new Random(7);
        for (int i = 0; i < 100_000; i++) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        assertEquals(text.toString(), EventHandlerUtils.decompress(EventHandlerUtils.compress(text.toString())));
        // A null input gives an empty string rather than throwing.
        assertEquals("", EventHandlerUtils.encodeToBase64(null));
    }
}

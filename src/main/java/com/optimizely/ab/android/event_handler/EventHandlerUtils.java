package com.optimizely.ab.android.event_handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.commons.codec.binary.Base64;

public class EventHandlerUtils {

    private static final int BUFFER_SIZE = 1024 * 32;

    /**
     * Deflates the string's bytes in zlib format, then Base64-encodes them; decompress reverses
     * both steps.
     */
    public static String compress(final String data) throws IOException {
        // This and toString() in decompress both use the platform default charset, so text
        // survives a round trip only when both sides share it.
        byte[] bytes = data.getBytes();
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length)) {
            // Marks the input complete; without it finished() never turns true and the loop would
            // not end.
            deflater.finish();
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!deflater.finished()) {
                // Each pass yields at most 32768 bytes, so larger output takes several passes.
                int count = deflater.deflate(buffer);
                out.write(buffer, 0, count);
            }
            return encodeToBase64(out.toByteArray());
        } finally {
            deflater.end();
        }
    }

    public static String decompress(final String compressed) throws Exception {
        byte[] bytes = decodeFromBase64(compressed);
        Inflater decompressor = new Inflater();
        decompressor.setInput(bytes);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            while (!decompressor.finished()) {
                int count = decompressor.inflate(buffer);
                out.write(buffer, 0, count);
            }
            return out.toString();
        } finally {
            decompressor.end();
        }
    }

    /**
     * Base64-encodes the given data and transforms the base64
     * bytes to a string. The argument can be null.
     *
     * @param data The data to encode, or null
     * @return A string with the base64-encoded data, or the empty string if data was null.
     */
    static String encodeToBase64(byte[] data) {
        if (data == null)
            return "";
        else {
            return new String(Base64.encodeBase64(data));
        }
    }

    /**
     * Decodes the given string as base64 data.
     *
     * @param data The string with a base64-encoded sequence of data.
     * @return The decoded data.
     */
    static byte[] decodeFromBase64(String data) {
        return Base64.decodeBase64(data.getBytes());
    }
}

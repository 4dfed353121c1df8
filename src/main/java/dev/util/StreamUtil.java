package dev.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * StreamUtil - stream helpers
 * </p>
 */
public class StreamUtil {

    /**
     * Reads the stream to its end; the caller closes it.
     *
     * @return all bytes left in the stream
     */
    public static byte[] readB(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}

// Stand-in for com.devsmart.android.IOUtils (devsmart android utils), which no registry serves;
// it hands on to commons-io.
package com.devsmart.android;

import java.io.IOException;
import java.io.InputStream;

public final class IOUtils {

    private IOUtils() {
    }

    /** Reads the whole stream into a byte array. */
    public static byte[] toByteArray(InputStream input) throws IOException {
        return org.apache.commons.io.IOUtils.toByteArray(input);
    }
}

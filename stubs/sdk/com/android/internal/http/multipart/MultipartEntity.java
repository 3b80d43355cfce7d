// Stand-in for Android's hidden MultipartEntity: writes a multipart/form-data body with a random boundary.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;

public class MultipartEntity {
    private static final char[] BOUNDARY_CHARS =
            "-_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /** A header's value, as the content type is read. */
    public static class Header {
        private final String value;

        Header(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Part[] parts;
    private final String boundary;

    public MultipartEntity(Part[] parts) {
        this.parts = parts;
        SecureRandom random = new SecureRandom();
        // Always 32 characters here; the library's boundary generator picks a random length from
        // 30 to 40.
        char[] chars = new char[32];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        boundary = new String(chars);
    }

    public Header getContentType() {
        return new Header("multipart/form-data; boundary=" + boundary);
    }

    public void writeTo(OutputStream out) throws IOException {
        for (Part part : parts) {
            part.writeTo(out, boundary);
        }
        out.write(("--" + boundary + "--\r\n").getBytes("US-ASCII"));
        out.flush();
    }
}

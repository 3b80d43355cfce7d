// Stand-in for Android's hidden multipart Part: one form-data part of a multipart body.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class Part {
    private static final Charset HEADER_CHARSET = Charset.forName("UTF-8");

    private final String name;

    Part(String name) {
        this.name = name;
    }

    /** Text added to the Content-Disposition line after the name, e.g. a file name. */
    abstract String dispositionExtra();

    /** Header lines after Content-Disposition, each ending in CRLF. */
    abstract String headers();

    abstract byte[] content();

    void writeTo(OutputStream out, String boundary) throws IOException {
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"" + dispositionExtra() + "\r\n"
                + headers()
                + "\r\n";
        out.write(head.getBytes(HEADER_CHARSET));
        out.write(content());
        out.write("\r\n".getBytes(HEADER_CHARSET));
    }
}

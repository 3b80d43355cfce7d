// Stand-in for Android's hidden multipart StringPart: a text field part.
package com.android.internal.http.multipart;

import java.nio.charset.Charset;

public class StringPart extends Part {
    private final String charset;
    private final byte[] content;

    public StringPart(String name, String value, String charset) {
        super(name);
        this.charset = charset;
        // Null charset throws here; the library's StringPart defaults to US-ASCII.
        this.content = value.getBytes(Charset.forName(charset));
    }

    @Override
    String dispositionExtra() {
        return "";
    }

    @Override
    String headers() {
        return "Content-Type: text/plain; charset=" + charset + "\r\nContent-Transfer-Encoding: 8bit\r\n";
    }

    @Override
    byte[] content() {
        return content;
    }
}

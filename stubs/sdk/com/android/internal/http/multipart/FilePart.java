// Stand-in for Android's hidden multipart FilePart: a binary file part.
package com.android.internal.http.multipart;

public class FilePart extends Part {
    private final ByteArrayPartSource source;

    public FilePart(String name, ByteArrayPartSource source) {
        super(name);
        this.source = source;
    }

    @Override
    String dispositionExtra() {
        return "; filename=\"" + source.fileName + "\"";
    }

    @Override
    String headers() {
        // Unlike Android's FilePart, no "; charset=ISO-8859-1" follows the content type.
        return "Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n";
    }

    @Override
    byte[] content() {
        return source.bytes;
    }
}

// Stand-in for Android's hidden multipart ByteArrayPartSource: file content held in memory.
package com.android.internal.http.multipart;

public class ByteArrayPartSource {
    final String fileName;
    final byte[] bytes;

    public ByteArrayPartSource(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.bytes = bytes;
    }
}

// Stand-in for the host time-series store's serialization buffer (outside code that no registry serves): ints and UTF-8 strings (null allowed) written in order and read back in the same order.
package com.alipay.mobile.aptsdb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class Slice {
    private final ByteArrayOutputStream bytes;
    private final DataOutputStream out;
    private final DataInputStream in;

    /** An empty slice to write into. */
    public Slice() {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        in = null;
    }

    /** A slice that reads back what was written to data. */
    public Slice(byte[] data) {
        bytes = null;
        out = null;
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeString(String value) {
        if (value == null) {
            writeInt(-1);
            return;
        }
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        try {
            out.write(b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String readString() {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        byte[] b = new byte[length];
        try {
            in.readFully(b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new String(b, StandardCharsets.UTF_8);
    }
}

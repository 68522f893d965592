/*
 * Keeps a fixed-size byte array behind the MemoryChunk calls, so chunk reads, writes and copies
 * run on a plain JVM. Bulk read and write each size the transfer through MemoryChunkUtil, check
 * its bounds, then copy with System.arraycopy under the instance lock. copy chains a read of this
 * chunk into a write of the other chunk through a temporary array.
 */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;
import java.nio.ByteBuffer;

/**
 * Host stand-in for Fresco's NativeMemoryChunk, whose memory comes from a native library (Android
 * builds only): the same calls, over a Java byte array.
 */
public class NativeMemoryChunk implements MemoryChunk, Closeable {
    /**
     * Shared by every instance and advanced under the class lock in the constructor, so ids start
     * at 1 and each new chunk takes the next one.
     */
    private static long nextId = 1;

    private final byte[] data;
    private final long id;
    private boolean closed;

    public NativeMemoryChunk(int size) {
        data = new byte[size];
        synchronized (NativeMemoryChunk.class) {
            id = nextId++;
        }
    }

    public NativeMemoryChunk() {
        this(0);
    }

    public synchronized void close() {
        closed = true;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public int getSize() {
        return data.length;
    }

    public synchronized int write(int offset, byte[] bytes, int bytesOffset, int count) {
        // The number actually moved is the one adjustByteCount returns, not count; that value is
        // bounds-checked, copied and returned.
        int n = MemoryChunkUtil.adjustByteCount(offset, count, data.length);
        MemoryChunkUtil.checkBounds(offset, bytes.length, bytesOffset, n, data.length);
        System.arraycopy(bytes, bytesOffset, data, offset, n);
        return n;
    }

    public synchronized int read(int offset, byte[] bytes, int bytesOffset, int count) {
        int n = MemoryChunkUtil.adjustByteCount(offset, count, data.length);
        MemoryChunkUtil.checkBounds(offset, bytes.length, bytesOffset, n, data.length);
        System.arraycopy(data, offset, bytes, bytesOffset, n);
        return n;
    }

    public synchronized byte read(int offset) {
        // An offset outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
        return data[offset];
    }

    public long getNativePtr() {
        throw new UnsupportedOperationException("No native memory on this host");
    }

    public ByteBuffer getByteBuffer() {
        return null;
    }

    public long getUniqueId() {
        return id;
    }

    public void copy(int offset, MemoryChunk other, int otherOffset, int count) {
        byte[] bytes = new byte[count];
        // The write is handed the number of bytes the read returned, so only bytes actually read
        // reach the other chunk.
        other.write(otherOffset, bytes, 0, read(offset, bytes, 0, count));
    }
}

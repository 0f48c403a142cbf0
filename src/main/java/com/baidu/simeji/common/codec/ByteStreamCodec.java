/*
 * Base for encoders that turn 3-byte input units into 4-byte output units, padded with '='. encode
 * resets all state, lets processBytes append output into a shared growable buffer, calls
 * processBytes with -1 to mark end of input, and then copies the unread bytes out. encodedSize
 * predicts the output length.
 */
package com.baidu.simeji.common.codec;

public abstract class ByteStreamCodec {
    protected final byte pad;
    private final int unitSize;
    private final int encodedUnit;
    private final int separatorLength;
    protected final int lineLimit;

    protected byte buffer[]; // 数据缓存
    private int readPos; // 读取位置
    protected int bufferPos; // 缓冲区位置
    protected int lineCount;
    protected int lineLength;
    protected boolean eof;

    protected ByteStreamCodec(int separatorLength) {
        this.pad = '=';
        this.unitSize = 3;
        this.encodedUnit = 4;
        this.separatorLength = separatorLength;
        // With lineLimit fixed at 0, encodedSize adds no separator bytes.
        lineLimit = 0;
    }

    /**
     * The first call allocates 8192 bytes and resets both positions. Each later call that lacks
     * room doubles the buffer once, for example from 8192 to 16384.
     */
    protected final void ensureCapacity(int size) {

        if (buffer == null || buffer.length < bufferPos + size) {
            if (buffer == null) {
                buffer = new byte[8192];
                bufferPos = 0;
                readPos = 0;
            } else {
                int newBufferSize = buffer.length * 2;
                byte[] b = new byte[newBufferSize];
                System.arraycopy(buffer, 0, b, 0, buffer.length);
                buffer = b;
            }
        }
    }

    public final byte[] encode(final byte[] in) {

        // All state is cleared so that one instance can encode repeatedly.
        buffer = null;
        readPos = 0;
        bufferPos = 0;
        lineCount = 0;
        lineLength = 0;
        eof = false;

        // A null or empty array is returned itself, not copied.
        if (in == null || in.length == 0) {
            return in;

        } else {
            // normal case
            processBytes(in, 0, in.length);

            // An inAvail of -1 tells the subclass that input has ended, so it writes the final
            // partial unit and its padding.
            processBytes(in, 0, -1);  // encoded buffer has been entirely created...

            // The result holds exactly the bytes produced but not yet read.
            byte[] result = new byte[bufferPos - readPos];

            int len = result.length;
            if (buffer != null) {
                int available = buffer != null ? bufferPos - readPos : 0;
                int length = Math.min(available, len);
                System.arraycopy(buffer, readPos, result, 0, length);
                readPos += length;
                if (readPos >= bufferPos) {
                    buffer = null;
                }
            }
            return result;
        }
    }

    abstract void processBytes(final byte[] in, final int inPos, final int inAvail);

    protected abstract boolean isValidByte(byte value);

    protected final boolean containsEncodedData(byte[] arrayOctet) {

        if(arrayOctet == null) return false;

        for (int i = 0; i < arrayOctet.length; i++) {
            // Returns true at the first byte that is either the pad or accepted by the subclass.
            if (pad == arrayOctet[i] || this.isValidByte(arrayOctet[i])) {
                return true;
            }
        }

        return false;
    }

    public final long encodedSize(final byte[] bytes) {
        // For example, 5 input bytes make (5 + 2) / 3 = 2 units, which is 8 output bytes.
        long len = (bytes.length + unitSize - 1) / unitSize;
        len *= encodedUnit;
        if (lineLimit > 0) {
            len += (len + lineLimit - 1) / lineLimit * separatorLength;
        }
        return len;
    }

}

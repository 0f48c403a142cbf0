/*
 * Decodes every frame of a GIF from an InputStream into Android Bitmaps, which callers then fetch
 * by index. read() loads all the bytes and walks the blocks in order using the shared position
 * field. For each image block, decodeFrame builds a one-frame GIF (screen descriptor, optional
 * control block, image block, trailer) and has BitmapFactory decode it. The disposal and delay
 * from the latest control block apply only to the next image. Each decoded frame is drawn over
 * previousFrame, so frames build up the way an animation does.
 */
package com.baidu.alredor.common.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class GifDecoder {

    // Useful public constants
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    /**
     * read sets this to STATUS_OK at the start. A bad signature is returned directly as
     * STATUS_FORMAT_ERROR without being stored here.
     */
    protected int status;
    protected int frameCount;
    protected int logicalWidth;
    protected int logicalHeight;
    protected ArrayList<GifFrame> frames;
    private final GifDecoder self = this;
    private LogicalScreenDescriptor logicalScreenDescriptor;
    private ImageDescriptor imageDescriptor;
    private GraphicControlExtension graphicControlExtension;
    /**
     * previousFrame is the backdrop that decodeFrame paints under the next frame. When it is null,
     * the frame is used exactly as decoded.
     */
    protected Bitmap previousFrame;
    protected Bitmap currentFrame;
    protected int disposalMethod = 0;
    protected int lastDisposalMethod = 0;
    /**
     * Delay in milliseconds that will be attached to the next image block.
     */
    protected int delay = 0;
    /**
     * Byte offset of the next block in the array that read() parses. Each block class reports its
     * length in size, and read advances by that amount.
     */
    private int position = 0;

    static final class GifFrame {
        public Bitmap bitmap;
        public int delay;

        public GifFrame(Bitmap bitmap, int delay) {
            this.bitmap = bitmap;
            this.delay = delay;
        }
    }

    public final int getFrameCount() {
        return frameCount;
    }

    /**
     * The index wraps modulo the frame count, so index 5 with 3 frames returns frame 2. Before any
     * frame is decoded it returns null. The index must be non-negative, because a negative
     * remainder makes the list lookup throw.
     */
    public final Bitmap getFrame(int index) {
        if (frameCount <= 0) {
            return null;
        }
        index = index % frameCount;

        return frames.get(index).bitmap;
    }

    public final int read(InputStream inputStream) throws IOException {
        status = STATUS_OK;
        frameCount = 0;
        frames = new ArrayList<>();

        // The whole stream is read into memory and closed before parsing starts.
        byte[] datas = StreamUtils.readAllBytes(inputStream);
        try {
            logicalScreenDescriptor = new LogicalScreenDescriptor(datas, position);
            position += logicalScreenDescriptor.size;
            // Width and height are little-endian 16-bit values at offsets 6-7 and 8-9. For
            // example, bytes 0x40 0x01 give 64 + 256 = 320.
            logicalWidth = (logicalScreenDescriptor.data[6] & 0xff) + ((logicalScreenDescriptor.data[7] & 0xff) << 8);
            logicalHeight = (logicalScreenDescriptor.data[8] & 0xff) + ((logicalScreenDescriptor.data[9] & 0xff) << 8);
            // This check runs after the sizes are read, and it compares only the first three
            // bytes.
            if (!new String(logicalScreenDescriptor.data, 0, 3).equals("GIF")) {
                return STATUS_FORMAT_ERROR;
            }

            // The loop stops at a 0x3b byte. Reaching the end of the array without one throws just
            // below.
            while (position < datas.length && datas[position] != 0x3b) {
                if (datas[position] == 0x2c) { // image descriptor
                    imageDescriptor = new ImageDescriptor(datas, position);
                    position += imageDescriptor.size;
                    frameCount += 1;

                    // After a frame whose disposal was 3, the backdrop is the frame two before the
                    // one just counted. With frameCount 4 that is index 1. With three or fewer
                    // frames there is no backdrop.
                    if (lastDisposalMethod > 0 && lastDisposalMethod == 3) {
                        if (frameCount - 2 > 0) { // 如果倒数第二帧的处理方式为3，则收集上一帧。
                            previousFrame = getFrame(frameCount - 2 - 1);
                        } else {
                            previousFrame = null;
                        }
                    }
                    currentFrame = decodeFrame(); // decode current frame data

                    frames.add(new GifFrame(currentFrame, delay));  // add current bitmap to the frames array

                    // The composited bitmap becomes the backdrop for the next frame. Disposal and
                    // delay are cleared, so a frame without its own control block gets 0 for both.
                    lastDisposalMethod = disposalMethod;
                    previousFrame = currentFrame;
                    disposalMethod = 0;
                    delay = 0;

                } else if (datas[position] == 0x21 && position + 1 < datas.length) {
                    if (datas[position + 1] == -7) {
                        graphicControlExtension = new GraphicControlExtension(datas, position);
                        position += graphicControlExtension.size;

                        // Disposal 0 is stored as 1, so lastDisposalMethod is non-zero after any
                        // frame that had a control block.
                        disposalMethod = graphicControlExtension.getDisposalMethod();
                        if (disposalMethod == 0) {
                            disposalMethod = 1;
                        }

                        // delay (GIF units are hundredths)
                        delay = (graphicControlExtension.data[4] & 0xff) + ((graphicControlExtension.data[5] & 0xff) << 8);
                        // For example, bytes 0x0A 0x00 give 10, which is stored as 100 ms.
                        delay *= 10;
                    } else if (datas[position + 1] == -1) {
                        // Application, comment and plain-text blocks are measured and skipped;
                        // their contents are not used.
                        ApplicationExtension applicationExtension = new ApplicationExtension(datas, position);
                        position += applicationExtension.size;
                    } else if (datas[position + 1] == -2) {
                        CommentExtension commentExtension = new CommentExtension(datas, position);
                        position += commentExtension.size;
                    } else if (datas[position + 1] == 1) {
                        PlainTextExtension plainTextExtension = new PlainTextExtension(datas, position);
                        position += plainTextExtension.size;
                    } else {
                        // An unknown extension label, or any other byte at the start of a block,
                        // aborts the read with IOException.
                        throw new IOException();
                    }
                } else {
                    throw new IOException();
                }
            }
            if (position >= datas.length) {
                throw new IOException();
            }
        } catch (IndexOutOfBoundsException e) {
            // On truncated data the block classes index past the end of the array. That is
            // reported as an IOException carrying the cause.
            throw new IOException(e);
        }

        return status;
    }

    /**
     * Builds a standalone one-frame GIF in memory from the stored blocks and decodes it. If a
     * backdrop exists, the result is composited over it. Returns null when encoding fails, or when
     * decoding fails with no backdrop.
     */
    @SuppressLint("NewApi")
    private Bitmap decodeFrame() {
        Bitmap bitmap;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(logicalScreenDescriptor.data);
            if (graphicControlExtension != null) {
                // This branch runs only when the image block's width or height (offsets 5-8)
                // differs from the logical screen size.
                if (logicalWidth != (imageDescriptor.data[5] & 0xff) + ((imageDescriptor.data[6] & 0xff) << 8)
                        || logicalHeight != (imageDescriptor.data[7] & 0xff) + ((imageDescriptor.data[8] & 0xff) << 8)) {
                    if ((graphicControlExtension.data[3] & 0b00000001) == 0) {
                        // When bit 0 of packed byte 3 is clear, byte 3 is replaced by a value
                        // built from its other fields with bit 0 set. The value passes through a
                        // two-digit hex string. This changes the stored control block itself.
                        graphicControlExtension.data[3] = (byte) Integer.parseInt(
                                StreamUtils.toHexString(
                                        (graphicControlExtension.data[3] & 0b11100000) >> 5
                                                | graphicControlExtension.getDisposalMethod()
                                                | (graphicControlExtension.data[3] & 0b00000010) >> 1
                                                | 0b00000001
                                ), 16);
                    }
                }
                // The control block written here is the last one seen, which may come from an
                // earlier frame if this frame has none.
                outputStream.write(graphicControlExtension.data);
            }
            outputStream.write(imageDescriptor.data);
            outputStream.write(0x3b);
            outputStream.flush();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(new ByteArrayInputStream(outputStream.toByteArray())));

            if (bitmap != null) {
                if (previousFrame != null) {
                    // The canvas has the logical screen size. The backdrop is drawn first and the
                    // new frame over it, both at the origin.
                    Bitmap _bitmap = Bitmap.createBitmap(logicalWidth, logicalHeight, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(_bitmap);
                    canvas.drawBitmap(previousFrame, 0, 0, null);
                    canvas.drawBitmap(bitmap, 0, 0, null);

                    bitmap = _bitmap;
                }
            } else {
                if (previousFrame != null) {
                    // If BitmapFactory cannot decode the frame, the backdrop object itself is
                    // reused as this frame.
                    bitmap = previousFrame;
                } else {
                    bitmap = null;
                }
            }
        } catch (IOException e) {
            // A write failure gives a null frame.
            bitmap = null;
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    final class LogicalScreenDescriptor {
        public byte[] data;

        public int size;

        /**
         * Size is 13 bytes of header and screen descriptor. When the flag bit is set, a global
         * table of 3 * 2^(n+1) bytes is added; n = 7 adds 768, for 781 in total.
         */
        public LogicalScreenDescriptor(byte[] datas, int offset) {
            boolean hasGlobalColorTable = (datas[offset + 10] & 0b10000000) != 0;
            int globalColorTableEntries = (datas[offset + 10] & 0b00000111);
            size = 13;
            if (hasGlobalColorTable) {
                size += 3 * Math.pow(2, globalColorTableEntries + 1);
            }
            data = new byte[size];
            System.arraycopy(datas, offset, data, 0, size);
        }
    }

    final class ImageDescriptor {
        public byte[] data;
        public int size;

        /**
         * Size covers the 10-byte descriptor, an optional local table sized like the global one,
         * one LZW byte, then length-prefixed sub-blocks up to a zero length byte.
         */
        public ImageDescriptor(byte[] datas, int offset) {
            boolean hasLocalColorTable = (datas[offset + 9] & 0b10000000) != 0;
            int localColorTableEntries = datas[offset + 9] & 0b00000111;

            size = 10;
            if (hasLocalColorTable) {
                size += 3 * Math.pow(2, localColorTableEntries + 1);
            }

            size += 1; // lzw

            int sub = datas[offset + size] & 0xff;
            size += 1;

            // For example, sub-block lengths 255, 10 and 0 add 255 + 1 + 10 + 1 to size after the
            // first length byte.
            while (sub != 0) {
                size += sub;
                sub = datas[offset + size] & 0xff;
                size += 1;
            }
            data = new byte[size];
            System.arraycopy(datas, offset, data, 0, size);
        }
    }

    final class GraphicControlExtension {
        public byte[] data;
        /**
         * The block has a fixed length of 8 bytes, with no sub-blocks.
         */
        public int size = 8;

        public GraphicControlExtension(byte[] datas, int offset) {
            data = new byte[size];
            System.arraycopy(datas, offset, data, 0, size);
        }

        public final int getDisposalMethod() {
            // Takes bits 2-4 of the packed byte. For example, 0x09 gives (0x09 & 0x1C) >> 2 = 2.
            return (data[3] & 0b00011100) >> 2;
        }
    }

    final class ApplicationExtension {
        public byte[] data;
        /**
         * A fixed 14-byte header comes before the sub-blocks, which are walked the same way as
         * image data.
         */
        public int size = 14;

        public ApplicationExtension(byte[] datas, int offset) {
            int sub = datas[offset + size] & 0xff;

            size += 1;

            while (sub != 0) {
                size += sub;
                sub = datas[offset + size] & 0xff;
                size += 1;
            }

            data = new byte[size];
            System.arraycopy(datas, offset, data, 0, size);
        }
    }

    final class CommentExtension {
        public byte[] data;
        /**
         * Two bytes come before the sub-blocks.
         */
        public int size = 2;

        public CommentExtension(byte[] datas, int offset) {
            int sub = datas[offset + size] & 0xff;

            size += 1;

            while (sub != 0) {
                size += sub;
                sub = datas[offset + size] & 0xff;
                size += 1;
            }

            data = new byte[size];
            System.arraycopy(datas, offset, data, 0, size);
        }
    }

    final class PlainTextExtension {
        public byte[] data;
        /**
         * A fixed 15-byte header comes before the sub-blocks.
         */
        public int size = 15;

        public PlainTextExtension(byte[] datas, int offset) {
            int sub = datas[offset + size] & 0xff;

            size += 1;

            while (sub != 0) {
                size += sub;
                sub = datas[offset + size] & 0xff;
                size += 1;
            }

            data = new byte[size];
            System.arraycopy(datas, offset, data, 0, size);
        }
    }
}

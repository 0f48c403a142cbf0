/*
 * Wraps an OkHttp response body and serves a fixed byte array through an Okio Buffer in its place,
 * keeping only the wrapped body's media type; the reported length is the array length, so 5 bytes
 * give contentLength() 5.
 */
package com.baidu.simeji.common.network;

import android.support.annotation.NonNull;

import okio.Buffer;
import okio.BufferedSource;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * Response body that serves the given bytes in place of the wrapped body's content.
 */
public final class BytesResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final Buffer buffer;
    private final long length;

    public BytesResponseBody(@NonNull ResponseBody delegate, @NonNull byte[] bytes) {
        this.delegate = delegate;
        this.buffer = new Buffer();
        this.buffer.write(bytes);
        this.length = bytes.length;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public BufferedSource source() {
        // The same buffer is returned on every call, so bytes read through one source are gone for
        // the next.
        return buffer;
    }

    @Override
    public void close() {
        // Closing releases both the buffer and the wrapped body.
        super.close();
        buffer.close();
        delegate.close();
    }
}

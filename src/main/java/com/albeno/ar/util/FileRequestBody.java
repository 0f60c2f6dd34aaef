/*
 * Wraps an OkHttp RequestBody. The content type and length pass straight through, and writeTo
 * routes the wrapped body's bytes through a counting sink that calls the YiXunCallback after every
 * chunk.
 */
package com.albeno.ar.util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps an upload body and reports the bytes written so far to the callback's onLoading.
 */
public class FileRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final YiXunCallback<?> callback;

    public FileRequestBody(RequestBody requestBody, YiXunCallback<?> callback) {
        this.requestBody = requestBody;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing. A body of unknown length reports -1, and the callback then
        // receives -1 as total.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                callback.onLoading(total, written);
            }
        });
        requestBody.writeTo(counting);
        // The flush pushes the last buffered bytes through the counting sink, so the final
        // onLoading reports written equal to total.
        counting.flush();
    }
}

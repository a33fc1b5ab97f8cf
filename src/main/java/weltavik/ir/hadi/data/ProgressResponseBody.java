/*
 * Wraps an OkHttp response body so that reading its bytes reports progress to a listener. Type and
 * length come straight from the wrapped body; source wraps the wrapped body's source in a counting
 * ForwardingSource on first use, buffers it, and caches it so later callers read the same counted
 * stream.
 */
package weltavik.ir.hadi.data;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public final class ProgressResponseBody extends ResponseBody {
    
    ResponseBody responseBody;
    ProgressListener progressListener;
    private BufferedSource bufferedSource;
    
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }
    
    @Override
    public final MediaType contentType() {
        return responseBody.contentType();
    }
    
    @Override
    public final long contentLength() {
        return responseBody.contentLength();
    }
    
    @Override
    public final BufferedSource source() {
        if (bufferedSource == null) {
            BufferedSource source = responseBody.source();
            bufferedSource = Okio.buffer(new ForwardingSource(source) {
                // Running count for this one source; an end-of-stream read adds nothing to it.
                private long totalBytesRead = 0;
                
                @Override
                public final long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                    if (progressListener != null) {
                        // Called on every read, the final -1 read included: reads of 8192, 8192
                        // and then -1 report 8192, 16384 and 16384 again. The total is -1 when the
                        // length is unknown.
                        progressListener.onProgress(totalBytesRead, responseBody.contentLength());
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}

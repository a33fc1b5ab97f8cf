package weltavik.ir.hadi.data;

import b.c_2;
import b.e;
import b.h;
import b.l;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public final class ProgressResponseBody extends ResponseBody {
    
    ResponseBody responseBody;
    ProgressListener progressListener;
    private e bufferedSource;
    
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
    public final e source() {
        // Wrapped once and cached, so every reader shares one running byte count.
        if (bufferedSource == null) {
            e source = responseBody.source();
            bufferedSource = l.a(new h(source) {
                private long totalBytesRead = 0;
                
                @Override
                public final long read(c_2 sink, long byteCount) {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += (bytesRead != -1) ? bytesRead : 0;
                    if (progressListener != null) {
                        // Called on every read, including the final -1 read; reads of 8192 and
                        // 1808 bytes report 8192, 10000, then 10000 again.
                        progressListener.onProgress(totalBytesRead, responseBody.contentLength());
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}

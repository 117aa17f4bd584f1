/*
 * Fetches a bean's url synchronously with OkHttp and reports byte progress while the caller reads
 * the body. A network interceptor swaps each response body for one whose source counts bytes.
 * Those counts reach the listener that download stores in the shared listener field. Because
 * progress fires only as the body is read, it arrives during the listener's onSuccess, which
 * receives the open stream and must read and close it.
 */
package xyz.talsadex.netlib.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadOkhttpImpl implements Download {

    /**
     * Set by each download call and read by progressListener, so one instance serves one listener
     * at a time.
     */
    private DownloadListener listener = null;

    interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {
            if (listener != null) {
                // Argument order flips here: the total goes first as max, and the bytes so far go
                // second.
                listener.onProgress(contentLength, bytesRead);
            }
        }
    };

    // 包装响应体以回调下载进度
    private OkHttpClient client = new OkHttpClient.Builder()
            .addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                }
            }).build();

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.body = responseBody;
            this.listener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                // Built once and cached so every read goes through the same counting wrapper and
                // bytesRead keeps adding up.
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long bytesRead = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long l = super.read(sink, byteCount);
                    // At end of stream read returns -1, which adds nothing; if reads return 2048,
                    // 2048 and 904 bytes and then -1, the callbacks get 2048, 4096, 5000 and again
                    // 5000 with done true.
                    bytesRead += l != -1 ? l : 0;
                    listener.onProgress(bytesRead, body.contentLength(), l == -1);
                    return l;
                }
            };
        }
    }

    @Override
    public void download(DownloadBean bean, final DownloadListener listener) {

        this.listener = listener;
        Request request = new Request.Builder().url(bean.url).build();
        try {
            Response response = client.newCall(request).execute();

            // A non-2xx response is closed here and turned into an IOException so it takes the
            // same failure path as a network error.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            if (this.listener!=null){
                this.listener.onSuccess(bean,response.body().byteStream());
            }
        } catch (IOException e) {
            // Any IOException ends here: it is printed, and the listener is told of the failure.
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onFailure(bean);
            }
        }
    }
}

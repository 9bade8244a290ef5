// Stand-in for afinal's HttpHandler: runs one FinalHttp request on a background thread and posts
// the AjaxCallBack calls to the main looper; stop() cancels it (no further callbacks).
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Each callback goes to the main looper through post(), which drops it if stop() has run by then,
 * so even queued calls are skipped after a stop. A status of 300 or more gives onFailure with that
 * code, and any thrown error gives onFailure with 0. onLoading fires at most once per getRate()
 * milliseconds, plus once when the byte count reaches the content length.
 */
public class HttpHandler implements Runnable {

    private final HttpClient client;
    private final HttpUriRequest request;
    private final File target;
    @SuppressWarnings("rawtypes")
    private final AjaxCallBack callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    /** target null: the body is passed to onSuccess as a UTF-8 String; else it is saved there. */
    public HttpHandler(HttpClient client, HttpUriRequest request, File target, AjaxCallBack<?> callBack) {
        this.client = client;
        this.request = request;
        this.target = target;
        this.callBack = callBack;
    }

    public void stop() {
        stopped = true;
        request.abort();
    }

    @Override
    public void run() {
        post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        try {
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            if (status.getStatusCode() >= 300) {
                if (entity != null) entity.consumeContent();
                failure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
                        status.getStatusCode(), status.getReasonPhrase());
                return;
            }
            OutputStream out;
            if (target != null) {
                target.getParentFile().mkdirs();
                out = new FileOutputStream(target);
            } else {
                out = new ByteArrayOutputStream();
            }
            try {
                if (entity != null) copy(entity, out);
            } finally {
                out.close();
            }
            final Object result = target != null ? target
                    : new String(((ByteArrayOutputStream) out).toByteArray(), "UTF-8");
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    callBack.onSuccess(result);
                }
            });
        } catch (Throwable t) {
            failure(t, 0, t.getMessage());
        }
    }

    private void copy(HttpEntity entity, OutputStream out) throws IOException {
        final long total = entity.getContentLength();
        long current = 0;
        long last = 0;
        InputStream in = entity.getContent();
        try {
            byte[] buf = new byte[8192];
            for (int n; !stopped && (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (callBack.isProgress() && (now - last >= callBack.getRate() || current == total)) {
                    last = now;
                    final long done = current;
                    post(new Runnable() {
                        public void run() {
                            callBack.onLoading(total, done);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private void failure(final Throwable t, final int errorNo, final String msg) {
        post(new Runnable() {
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    private void post(final Runnable r) {
        main.post(new Runnable() {
            public void run() {
                if (!stopped) r.run();
            }
        });
    }
}

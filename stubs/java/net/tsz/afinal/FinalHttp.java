// Stand-in for afinal's FinalHttp: asynchronous HTTP on Apache HttpClient 4.0 (one client per
// instance, 10 s timeouts). Requests run on a small thread pool, callbacks on the main looper (see
// HttpHandler); URLs pass through ServerSetting.
package net.tsz.afinal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    private final List<Header> headers = new ArrayList<Header>();

    public FinalHttp() {
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
    }

    /** The DefaultHttpClient of this instance; its cookie store holds the cookies of past calls. */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void get(String url, AjaxCallBack<?> callBack) {
        send(new HttpGet(ServerSetting.rewrite(url)), null, callBack);
    }

    public void post(String url, AjaxCallBack<?> callBack) {
        send(new HttpPost(ServerSetting.rewrite(url)), null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<?> callBack) {
        HttpEntity entity;
        try {
            entity = params.getEntity();
        } catch (IOException e) {
            callBack.onFailure(e, 0, e.getMessage());
            return;
        }
        post(url, entity, null, callBack);
    }

    /** entity may be null (no body); contentType, when given, is sent as the Content-Type header. */
    public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<?> callBack) {
        send(withEntity(new HttpPost(ServerSetting.rewrite(url)), entity, contentType), null, callBack);
    }

    public void put(String url, HttpEntity entity, String contentType, AjaxCallBack<?> callBack) {
        send(withEntity(new HttpPut(ServerSetting.rewrite(url)), entity, contentType), null, callBack);
    }

    public void delete(String url, AjaxCallBack<?> callBack) {
        send(new HttpDelete(ServerSetting.rewrite(url)), null, callBack);
    }

    public HttpHandler download(String url, String target, AjaxCallBack<File> callBack) {
        return download(url, target, false, callBack);
    }

    /** Saves the body to target (parent folders created). isResume: the app always passes false. */
    public HttpHandler download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        // isResume is ignored in this stub, so every download fetches the whole body from the
        // start. afinal's FinalHttp, given true, continues from the length of the file already at
        // target by sending a Range header.
        return send(new HttpGet(ServerSetting.rewrite(url)), new File(target), callBack);
    }

    private static HttpUriRequest withEntity(HttpEntityEnclosingRequestBase request, HttpEntity entity,
            String contentType) {
        if (entity != null) request.setEntity(entity);
        if (contentType != null) request.setHeader("Content-Type", contentType);
        return request;
    }

    private HttpHandler send(HttpUriRequest request, File target, AjaxCallBack<?> callBack) {
        for (Header header : headers) request.addHeader(header);
        HttpHandler handler = new HttpHandler(httpClient, request, target, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }
}

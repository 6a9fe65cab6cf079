/*
 * Stand-in for the app's data server, which can't be had here. Robolectric starts this class in
 * place of the manifest's BumpApp (its "Test" + application name rule), and the shared request
 * queue then answers each URL from a folder of files: <root>/<host>/<path>, 404 for a missing file.
 * The root is the system property oxbump.server, by default stubs/server. Like a real network, it
 * answers late: each answer reaches the main thread DELIVERY_DELAY_MS after it is ready, on the main
 * looper's own clock, so a screen gets its first layout before its first answer.
 */
package com.syvilio.oxbump;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

public class TestBumpApp extends BumpApp {

    static final long DELIVERY_DELAY_MS = 50;

    @Override
    protected RequestQueue newRequestQueue() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new FolderStack(new File(System.getProperty("oxbump.server", "stubs/server")))),
                4, new ExecutorDelivery(command -> mainThread.postDelayed(command, DELIVERY_DELAY_MS)));
        queue.start();
        return queue;
    }

    static class FolderStack implements HttpStack {
        private final File root;

        FolderStack(File root) {
            this.root = root;
        }

        @Override
        public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
            URL url = new URL(request.getUrl());
            File file = new File(new File(root, url.getHost()), url.getPath());
            if (!file.isFile()) {
                return new BasicHttpResponse(HttpVersion.HTTP_1_1, 404, "Not Found");
            }
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            ByteArrayEntity entity = new ByteArrayEntity(Files.readAllBytes(file.toPath()));
            entity.setContentType(file.getName().endsWith(".png") ? "image/png" : "text/plain; charset=UTF-8");
            response.setEntity(entity);
            response.addHeader("Content-Type", entity.getContentType().getValue());
            return response;
        }
    }
}

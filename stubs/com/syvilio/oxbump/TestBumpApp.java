/*
 * Stand-in for the app's data server, which can't be had here. Robolectric starts this class in
 * place of the manifest's BumpApp (its "Test" + application name rule), and the shared request
 * queue then answers each URL from a folder of files: <root>/<host>/<path>, 404 for a missing file.
 * The root is the system property oxbump.server, by default stubs/server.
 */
package com.syvilio.oxbump;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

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

    @Override
    protected RequestQueue newRequestQueue() {
        return Volley.newRequestQueue(this, new FolderStack(new File(System.getProperty("oxbump.server", "stubs/server"))));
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

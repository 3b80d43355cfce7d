/*
 * Volley request that sends the spec's byte arrays as a multipart form body, alongside the same
 * "data" field a plain request would post. The constructor copies the files, and buildBody then
 * assembles the parts once, so getBody and getBodyContentType only serialise that fixed entity.
 * The raw reply is decoded to a string and passed to the listener, where RequestManager does the
 * JSON handling.
 */
package com.jallelor.bluegogo.libcommon.network.request;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.DesHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MultipartRequest extends Request<String> {
    private List<FileItem> files;
    private Response.Listener<String> listener;
    private MultipartEntity body;
    private ApiRequest spec;

    /**
     * Requires request.spec.getFiles() to be non-null. RequestManager only builds this class when
     * that list is non-empty.
     */
    public MultipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ApiRequest request) {
        super(method, url, errorListener);
        files = new ArrayList<>();
        for (byte[] bytes : request.spec.getFiles()) {
            FileItem item = new FileItem();
            item.data = bytes;
            files.add(item);
        }

        // Here spec holds the ApiRequest, not the ApiSpec, so buildBody reaches the ApiSpec
        // through spec.getSpec().
        spec = request;
        this.listener = listener;

        // Must run after files and spec are assigned, because buildBody reads both.
        buildBody();
    }

    private void buildBody() {
        List<Part> parts = new ArrayList<>();

        if (files != null && files.size() > 0) {
            for (FileItem file : files) {
                // Every file uses the field name and filename "file", so the server receives
                // repeated parts under one name.
                parts.add(new FilePart("file", new ByteArrayPartSource("file", file.data)));
            }
        }

        // Without extra params, the common params become a JSON object with getParams nested under
        // "data". That object is serialised, encrypted when NetConfig.encrypted is set, and sent
        // as the single string part "data".
        Map<String, String> params = spec.getExtraParams();
        if (params == null) {
            JSONObject obj = new JSONObject(spec.getSpec().buildCommonParams());
            if (spec.getSpec().getParams() != null) {
                JSONObject dataObj = new JSONObject(spec.getSpec().getParams());
                try {
                    obj.put("data", dataObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params = new HashMap<>();

            String str = obj.toString();
            if (NetConfig.encrypted) {
                str = DesHelper.encrypt(str);
            }

            params.put("data", str);
        }

        for (Map.Entry<String, String> entry : params.entrySet()) {
            parts.add(new StringPart(entry.getKey(), entry.getValue(), "utf-8"));
        }

        Part[] partArray = new Part[parts.size()];
        parts.toArray(partArray);
        body = new MultipartEntity(partArray);
    }

    protected void deliverString(String response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        deliverString(response);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            body.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        // If an IOException occurs, the bytes written so far are still returned.
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return body.getContentType().getValue();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Guarantees a mutable map, since Volley's default headers are an empty immutable map.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the Content-Type header. If that name is unsupported, it
            // falls back to the platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    public static class FileItem {
        byte[] data;
    }
}

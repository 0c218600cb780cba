// Stand-in for the Qiniu SDK's UploadManager. The upload token is "stub:<random>:<base64url(upload URL)>";
// put() POSTs the raw bytes there (header "Authorization: UpToken <token>") off the main thread and
// reports progress and completion (key, status, response JSON) on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

public class UploadManager {
    private static final int CHUNK = 16 * 1024;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        // No cancellation check runs during the upload here; the Qiniu SDK aborts once the
        // options' cancellation signal reports true.
        new Thread() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                String[] parts = token == null ? new String[0] : token.split(":");
                if (parts.length != 3) {
                    done(completionHandler, key, new ResponseInfo(-5, "invalid token"), null);
                    return;
                }
                try {
                    String url = new String(Base64.getUrlDecoder().decode(parts[2]), "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Authorization", "UpToken " + token);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    for (int off = 0; off < data.length; off += CHUNK) {
                        int len = Math.min(CHUNK, data.length - off);
                        out.write(data, off, len);
                        progress(key, options, (double) (off + len) / data.length);
                    }
                    out.close();
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String body = "";
                    if (in != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bytes.write(buf, 0, n);
                        }
                        in.close();
                        body = bytes.toString("UTF-8");
                    }
                    conn.disconnect();
                    if (code == 200) {
                        response = new JSONObject(body);
                        info = new ResponseInfo(code, null);
                    } else {
                        info = new ResponseInfo(code, body);
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, String.valueOf(e));
                }
                done(completionHandler, key, info, response);
            }
        }.start();
    }

    private void progress(final String key, UploadOptions options, final double percent) {
        if (options == null || options.progressHandler == null) {
            return;
        }
        final UpProgressHandler handler = options.progressHandler;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.progress(key, percent);
            }
        });
    }

    private void done(final UpCompletionHandler completionHandler, final String key, final ResponseInfo info, final JSONObject response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                completionHandler.complete(key, info, response);
            }
        });
    }
}

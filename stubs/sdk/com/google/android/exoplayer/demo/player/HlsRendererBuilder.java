// Stand-in for the ExoPlayer demo's HlsRendererBuilder: decodes nothing; it only fetches the media
// url's headers to learn the duration (header X-Content-Duration, seconds).
package com.google.android.exoplayer.demo.player;

import android.content.Context;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String mUserAgent;
    private final String mUrl;

    /**
     * Context is ignored here; the ExoPlayer demo's builder keeps it to create its data sources.
     */
    public HlsRendererBuilder(Context context, String userAgent, String url) {
        mUserAgent = userAgent;
        mUrl = url;
    }

    @Override
    public long loadDuration() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            conn.setRequestProperty("User-Agent", mUserAgent);
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + mUrl);
            }
            String seconds = conn.getHeaderField("X-Content-Duration");
            if (seconds == null) {
                return ExoPlayer.UNKNOWN_TIME;
            }
            try {
                return (long) (Double.parseDouble(seconds.trim()) * 1000);
            } catch (NumberFormatException e) {
                return ExoPlayer.UNKNOWN_TIME;
            }
        } finally {
            conn.disconnect();
        }
    }
}

// Stand-in for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory (not the real library): opens a Uri
// on a MediaPlayer, sending the user agent for network sources.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

public final class DefaultDataSourceFactory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    public void open(MediaPlayer mediaPlayer, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}

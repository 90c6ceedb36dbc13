// Stand-in for com.google.android.exoplayer2.source.ProgressiveMediaSource (not the real library): one media Uri
// and the data source factory that opens it.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

public final class ProgressiveMediaSource {
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Uri uri;

    private ProgressiveMediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /** Sets this source as the MediaPlayer's data source. */
    public void open(MediaPlayer mediaPlayer) throws IOException {
        dataSourceFactory.open(mediaPlayer, uri);
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(dataSourceFactory, uri);
        }
    }
}

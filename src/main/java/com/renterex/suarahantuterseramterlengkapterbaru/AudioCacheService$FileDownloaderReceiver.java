package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * File Downloader service broadcast receiver. Updates cache based on progress messages broadcast by FileDownloader,
     * and then rebroadcasts specific messages as to this class's, AudioCacheService's, level.
     */
    public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * Broadcasts for uris the cache does not track are ignored, so downloads started elsewhere
         * do not create or change entries. The receiver is unregistered in onDestroy before cache
         * is set to null.
         */
        final AudioCacheService service;

        public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    String toLocalPath = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH");
                    // DOWNLOADING replaces the QUEUED status set by startDownload. This is also
                    // the state cancelDownload requires before it sends a cancel request.
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toLocalPath);
                }
            } if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    String toLocalPath = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.TO_PATH");
                    // The flag becomes true on completion. deleteCache sets it back to false when
                    // the file is gone.
                    service.cache.setFlag(fromUri, true);
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toLocalPath, autoplay);
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    // A cancelled download only updates the status, and nothing is re-broadcast
                    // here.
                    service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.isTracked(fromUri)) {
                    service.cache.setStatus(fromUri, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.broadcastErrorFile(errorMessage);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }

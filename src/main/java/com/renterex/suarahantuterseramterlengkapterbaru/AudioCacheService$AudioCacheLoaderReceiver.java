package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// AudioCache Loader service broadcast receiver
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
        /**
         * Handles AudioCacheLoader results for the file in loadingFileName only, so a superseded
         * load can never replace the cache.
         */
        final AudioCacheService service;

        public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.loadingFileName)) {
                    // Recording the name makes a later requestLoad for the same file a no-op.
                    service.loadedFileName = cacheFileName;
                    // The loaded map replaces the service's map and gets its own observer below.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUDIO_CACHE");
                    if (cacheFileName.equals(service.pendingLoadFileName)) {
                        service.pendingLoadFileName = "";
                    }
                    service.cache.setObserver(new LoaderCacheObserver(this));
                    service.broadcastLoaded(cacheFileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.loadingFileName)) {
                    // CANCELLED and ERROR leave the current cache and loadedFileName untouched.
                    service.broadcastCancelled(cacheFileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }

package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// AudioCache Saver service broadcast receiver
    public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
        /**
         * Handles AudioCacheSaver results for the file in savingFileName only. On every outcome,
         * whether saved, cancelled or failed, a load queued by requestLoad is started, so a failed
         * save never blocks switching cache files.
         */
        final AudioCacheService service;

        public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive( Context context, Intent intent ) {
            String action = intent.getAction();
            if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.savingFileName)) {
                    service.broadcastSaved(cacheFileName);
                    // The saving state is cleared before loadCache, so the same pending file is
                    // not left waiting on this save.
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        // Also cleared here because loadCache skips the pending file when a load
                        // of it is already in flight.
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.savingFileName)) {
                    service.broadcastCancelled(cacheFileName);
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            } else if ("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
                if (cacheFileName != null && cacheFileName.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
                }
            }
        }
    }

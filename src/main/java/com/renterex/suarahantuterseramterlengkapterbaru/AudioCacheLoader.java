package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the app's private file FILENAME back into an AudioCacheMap on a worker thread, then
 * broadcasts LOADED with AUDIO_CACHE and FILENAME, or ERROR with FILENAME when the file is
 * missing or unreadable.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
        Intent broadcast = new Intent("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.LOADED");
        try (ObjectInputStream in = new ObjectInputStream(openFileInput(cacheFileName))) {
            AudioCacheMap cache = new AudioCacheMap((HashMap<String, CacheItem>) in.readObject());
            broadcast.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUDIO_CACHE", cache);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            broadcast.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME", cacheFileName);
        sendBroadcast(broadcast);
    }
}

/*
 * Serializes the items map of the AUDIO_CACHE extra into the app's private file named by FILENAME,
 * on the IntentService worker thread. It then broadcasts SAVED in the default category with the
 * same FILENAME. A write failure changes the action to ERROR, so receivers use the file name to
 * tell which save ended and how. AudioCacheLoader reads this map back.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME on a worker thread, then
 * broadcasts SAVED, or ERROR, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String cacheFileName = intent.getStringExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.AUDIO_CACHE");
        Intent broadcast = new Intent("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.SAVED");
        // MODE_PRIVATE truncates any earlier content, so the file holds only the current map.
        try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(cacheFileName, Context.MODE_PRIVATE))) {
            out.writeObject(cache.items);
        } catch (IOException e) {
            e.printStackTrace();
            broadcast.setAction("com.exampledev.suarahantuterseramterlengkapterbaru.AudioCacheSaver.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.exampledev.suarahantuterseramterlengkapterbaru.extra.FILENAME", cacheFileName);
        sendBroadcast(broadcast);
    }
}

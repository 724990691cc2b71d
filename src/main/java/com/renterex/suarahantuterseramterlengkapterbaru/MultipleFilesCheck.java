package com.renterex.suarahantuterseramterlengkapterbaru;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Deletes a cached uri's file(s) off the main thread. Back on the main thread it clears the uri's
 * flag, sets READY and broadcasts DELETED, or reports each file it could not delete as an error.
 */
public class MultipleFilesCheck extends AsyncTask<String, Void, ArrayList<String>> {
    private final FileCheckArgs args;

    public MultipleFilesCheck(FileCheckArgs args) {
        this.args = args;
    }

    @Override
    protected ArrayList<String> doInBackground(String... paths) {
        ArrayList<String> undeleted = new ArrayList<String>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.delete() && file.exists()) {
                undeleted.add(path);
            }
        }
        return undeleted;
    }

    @Override
    protected void onPostExecute(ArrayList<String> undeleted) {
        if (undeleted.isEmpty()) {
            args.service.setFlag(args.uri, false);
            args.service.setStatus(args.uri, CacheStatus.READY);
            args.service.broadcastDeleted(args.uri, args.path);
        } else {
            for (String path : undeleted) {
                args.service.broadcastErrorMessage(path, "The file could not be deleted");
            }
        }
    }
}

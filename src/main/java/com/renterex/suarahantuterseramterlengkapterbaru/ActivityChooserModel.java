package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that handle an intent, the most chosen first, with the history of choices kept
 * in the app's private file of the given name (one component a line); one model per file name.
 */
class ActivityChooserModel {

    private static final String TAG = "ActivityChooserModel";
    private static final Map<String, ActivityChooserModel> MODELS = new HashMap<>();

    private final Context context;
    private final String historyFileName;
    /** How often each component (flattened) was chosen. */
    private final Map<String, Integer> choiceCounts = new HashMap<>();
    private final List<ResolveInfo> activities = new ArrayList<>();
    private Intent intent;
    private HistoryListener historyListener;

    private ActivityChooserModel(Context context, String historyFileName) {
        this.context = context;
        this.historyFileName = historyFileName;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.openFileInput(historyFileName), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                choiceCounts.merge(line, 1, Integer::sum);
            }
        } catch (FileNotFoundException e) {
            // No choice made yet.
        } catch (IOException e) {
            Log.e(TAG, "Cannot read share history " + historyFileName, e);
        }
    }

    static synchronized ActivityChooserModel get(Context context, String historyFileName) {
        ActivityChooserModel model = MODELS.get(historyFileName);
        if (model == null) {
            model = new ActivityChooserModel(context.getApplicationContext(), historyFileName);
            MODELS.put(historyFileName, model);
        }
        return model;
    }

    void setIntent(Intent intent) {
        this.intent = intent;
        activities.clear();
        activities.addAll(context.getPackageManager().queryIntentActivities(intent, 0));
        sortActivities();
    }

    void setHistoryListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return activities.get(index);
    }

    /**
     * Records the choice of the activity at index and gives the intent aimed at it, or null when
     * the history listener took that intent over.
     */
    Intent chooseActivity(int index) {
        ResolveInfo activity = activities.get(index);
        ComponentName component = new ComponentName(activity.activityInfo.packageName,
                activity.activityInfo.name);
        Intent chosen = new Intent(intent).setComponent(component);
        record(component.flattenToString());
        if (historyListener != null && historyListener.onChooseActivity(this, new Intent(chosen))) {
            return null;
        }
        return chosen;
    }

    private void record(String component) {
        choiceCounts.merge(component, 1, Integer::sum);
        try (OutputStream out = context.openFileOutput(historyFileName, Context.MODE_APPEND)) {
            out.write((component + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Cannot write share history " + historyFileName, e);
        }
        sortActivities();
    }

    /** The most chosen first; activities chosen equally often keep the package manager's order. */
    private void sortActivities() {
        Collections.sort(activities, (a, b) -> Integer.compare(count(b), count(a)));
    }

    private int count(ResolveInfo activity) {
        return choiceCounts.getOrDefault(new ComponentName(activity.activityInfo.packageName,
                activity.activityInfo.name).flattenToString(), 0);
    }
}

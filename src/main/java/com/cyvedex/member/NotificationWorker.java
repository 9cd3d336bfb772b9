package com.cyvedex.member;

import network.JsonRequest;

import app.download.NotificationCallback;
import app.download.NotificationErrorListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import worker.LauncherBase;
import worker.WorkContinuation;
import worker.WorkFailure;
import worker.WorkSuccess;

/**
 * Background worker that fetches the notification JSON and passes the response to
 * NotificationCallback.
 */
public final class NotificationWorker extends CoroutineWorker {
    public final String channelId = "DMWO_NOTIFICATIONS";
    public final SharedPreferences prefs;
    public final String lastProcessedDateKey = "last_processed_date";

    public NotificationWorker(
        Context appContext,
        WorkerParameters workerParams) {
        super(appContext, workerParams);

        // Preferences are private to this app and are opened once for each worker instance.
        prefs = appContext.getSharedPreferences("DMWO_Prefs", Context.MODE_PRIVATE);
    }

    @Override
    public final Object doWork(WorkContinuation completion) {
        try {
            String url = "https://welfare-portal.example/member/master/notification.json";

            JsonRequest jsonRequest = new JsonRequest(
                url,
                null,
                new NotificationCallback(this),
                new NotificationErrorListener(0),
                0
            );

            Context context = this.getApplicationContext();
            // The request runs asynchronously on the queue. Success is returned once the request
            // is queued, not when a response arrives, and response errors go to
            // NotificationErrorListener instead of this result.
            LauncherBase.newRequestQueue(context).add(jsonRequest);

            return new WorkSuccess();
        } catch (Exception e) {
            Log.e("NotificationWorker", "Error: " + e.getMessage());
            return new WorkFailure();
        }
    }
}

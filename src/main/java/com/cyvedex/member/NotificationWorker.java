/*
 * Background worker that fetches a JSON array of notifications with a Volley GET and passes the
 * response to NotificationCallback. That callback gets this worker, and with it the public
 * preferences, channel id and date key. doWork returns as soon as the request is queued, so the
 * outcome of the fetch arrives later through the callbacks and does not change the worker result.
 */
package com.cyvedex.member;

import app.download.NotificationCallback;
import app.download.NotificationErrorListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import kotlin.coroutines.Continuation;

public final class NotificationWorker extends CoroutineWorker {
    public final String channelId = "DMWO_NOTIFICATIONS";
    public final SharedPreferences prefs;
    public final String lastProcessedDateKey = "last_processed_date";

    public NotificationWorker(
        Context appContext,
        WorkerParameters workerParams) {
        super(appContext, workerParams);

        // Private preferences are opened once for each worker instance and exposed to the callback
        // through the public field.
        prefs = appContext.getSharedPreferences("DMWO_Prefs", Context.MODE_PRIVATE);
    }

    @Override
    public final Object doWork(Continuation<? super ListenableWorker.Result> completion) {
        try {
            String url = "https://welfare-portal.example/member/master/notification.json";

            JsonArrayRequest jsonRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                new NotificationCallback(this),
                new NotificationErrorListener(0)
            );

            Context context = this.getApplicationContext();
            // A new request queue is created on each run.
            Volley.newRequestQueue(context).add(jsonRequest);

            return ListenableWorker.Result.success();
        } catch (Exception e) {
            Log.e("NotificationWorker", "Error: " + e.getMessage());
            return ListenableWorker.Result.failure();
        }
    }
}

/*
 * Each report serializes the event, adds this reporter's eventType and logs the JSON; it posts the
 * JSON only once reportUrl is set. getInstance gives a reporter of type 0, while forType builds a
 * new reporter with the given type on each call. The static client and log callback are also used
 * by the monitor requests, and nothing is retried.
 */
package com.tapsdk.tapad.internal.report.event;

import com.tapsdk.tapad.internal.logging.HttpLoggingInterceptor;
import com.tapsdk.tapad.internal.report.event.model.ReportEvent;
import com.tapsdk.tapad.internal.utils.TapADLogger;

import java.io.IOException;

import org.json.JSONException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends events as JSON to {@link #reportUrl}, asynchronously, as callers are on the main thread.
 */
public class EventReporter {
    /**
     * The client for all of the SDK's requests.
     */
    public static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor(false, null))
            .build();

    /**
     * Logs the outcome of a request that nobody waits for.
     */
    public static final Callback LOG_CALLBACK = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            TapADLogger.e(call.request().url() + " failed: " + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) {
            TapADLogger.d(call.request().url() + " answered " + response.code());
            // Closing the response frees its body and connection; the body is never read.
            response.close();
        }
    };

    /**
     * The report server's URL; while it is unset, events are only logged.
     */
    public static volatile String reportUrl;

    private static final EventReporter INSTANCE = new EventReporter(0);

    private final int eventType;

    private EventReporter(int eventType) {
        this.eventType = eventType;
    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public EventReporter forType(int eventType) {
        return new EventReporter(eventType);
    }

    public void report(ReportEvent event) {
        String json;
        try {
            // The event's JSON gets one extra eventType key. None of ReportEvent's six keys has
            // that name, so nothing of the event is overwritten.
            json = event.toJson().put("eventType", eventType).toString();
        } catch (JSONException e) {
            // A JSONException drops the event with only a log line; it never reaches the caller.
            TapADLogger.e("report: " + e.getMessage());
            return;
        }
        // The volatile field is read once, so the null check and the request use the same value
        // even if another thread changes it in between.
        String url = reportUrl;
        TapADLogger.d("report " + json);
        if (url == null) {
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")))
                .build();
        HTTP_CLIENT.newCall(request).enqueue(LOG_CALLBACK);
    }
}

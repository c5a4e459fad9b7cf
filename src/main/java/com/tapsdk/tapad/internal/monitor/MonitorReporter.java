/*
 * Turns each monitor URL into a GET request that carries every header of the optional wrapper.
 * Each request is enqueued on the event reporter's shared OkHttp client with its logging callback,
 * so the caller gets nothing back and responses only reach the log.
 */
package com.tapsdk.tapad.internal.monitor;

import com.tapsdk.tapad.internal.report.event.EventReporter;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.List;

import okhttp3.Request;

/**
 * Requests an ad's monitor URLs, asynchronously.
 */
public class MonitorReporter {
    private static final MonitorReporter INSTANCE = new MonitorReporter();

    public static MonitorReporter getInstance() {
        return INSTANCE;
    }

    /**
     * @param extra not read; the only caller passes null
     */
    public void reportMonitorUrls(List<String> urls, Object extra, AdInfo.HeaderListWrapper headerListWrapper) {
        // Requests are enqueued in list order. A URL that OkHttp cannot parse throws here, and the
        // URLs after it are never sent.
        for (String url : urls) {
            Request.Builder builder = new Request.Builder().url(url);
            if (headerListWrapper != null) {
                for (AdInfo.Header header : headerListWrapper.headers) {
                    builder.addHeader(header.name, header.value);
                }
            }
            EventReporter.HTTP_CLIENT.newCall(builder.build()).enqueue(EventReporter.LOG_CALLBACK);
        }
    }
}

/*
 * OkHttp interceptor that passes each request straight to the chain and returns its response
 * unchanged, logging nothing. The constructor keeps the enabled flag and ignores the logger;
 * setLevel rejects null but leaves level at NONE, and the redaction set and content-type map are
 * never read.
 */
package com.tapsdk.tapad.internal.logging;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 空实现
 */
public class HttpLoggingInterceptor implements Interceptor {

    private boolean loggingEnabled = false;

    /**
     * The logging tier.
     */
    public enum LogLevel {
        NONE,

        BASIC,

        HEADERS,

        BODY
    }

    public interface Logger{
    }

    private Set<String> headersToRedact = Collections.emptySet();

    private final Map<String, Boolean> contentTypes = new HashMap<>();

    private LogLevel level = LogLevel.NONE;

    public HttpLoggingInterceptor(boolean loggingEnabled, Logger logger) {
        this.loggingEnabled = loggingEnabled;
    }

    public HttpLoggingInterceptor setLevel(LogLevel level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);

    }
}

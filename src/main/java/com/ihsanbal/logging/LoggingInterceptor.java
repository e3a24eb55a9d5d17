/*
 * Adds configured headers and query parameters to every OkHttp request and, when logging is on,
 * prints the request and response through LogPrinter, either inline or on a configured executor.
 * With mocking on, it waits mockDelay milliseconds and returns a 200 JSON response from
 * mockProvider instead of calling the rest of the chain. Response bodies of a readable type are
 * read in full, formatted and rebuilt into a new body, since reading consumes the original; other
 * bodies pass through unread. Builder holds all settings, and the interceptor reads most of them
 * from it on every call.
 */
package com.ihsanbal.logging;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {

    /**
     * Keeps the builder itself, so later setter calls such as setLevel change this interceptor;
     * enabled is copied once, so setEnabled after build has no effect.
     */
    private final Builder config;
    private final boolean enabled;

    private LoggingInterceptor(Builder builder) {
        this.config = builder;
        this.enabled = builder.enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        HashMap<String, String> headers = config.getHeaders();
        // addHeader appends, so a header name already on the request ends up with two values.
        if (headers.size() > 0) {
            Request.Builder builder1 = request.newBuilder();
            Set<String> keys = headers.keySet();
            for (String headerKey : keys) {
                builder1.addHeader(headerKey, headers.get(headerKey));
            }
            request = builder1.build();
        }

        HashMap<String,String> queries = config.getQueryParams();
        if(queries.size() > 0){
            // Query parameters are appended as well, e.g. ?a=1 plus a configured a=2 gives
            // ?a=1&a=2.
            HttpUrl.Builder builder = request.url().newBuilder(request.url().toString());
            Set<String> keys = queries.keySet();
            for(String key : keys){
                builder.addQueryParameter(key, queries.get(key));
            }
            request = request.newBuilder().url(builder.build()).build();
        }

        // Headers and query parameters were added before this check, so they apply even when
        // logging is off.
        if (!enabled || config.getLevel() == Level.NONE) {
            return chain.proceed(request);
        }

        final RequestBody requestBody = request.body();
        final boolean hasRequestBody = requestBody != null;
        String sRequestType = null;
        // subtype drops the type and the parameters, e.g. application/json; charset=utf-8 gives
        // json. A request without a body or content type leaves null and is logged as binary.
        if (hasRequestBody && requestBody.contentType() != null) {
            sRequestType = requestBody.contentType().subtype();
        }
        final Executor executor = config.executor;

        //Request Log
        if (isReadableType(sRequestType)) {
            // With an executor, printing runs on its threads and may interleave with other calls;
            // without one, it runs on the calling thread before the request proceeds.
            if (executor != null) executor.execute(createRequestLogTask(config, request));
            else com.ihsanbal.logging.LogPrinter.printRequest(config, request);
        } else {
            if (executor != null)
                executor.execute(createPlainRequestLogTask(config, request));
            else com.ihsanbal.logging.LogPrinter.printBinaryRequest(config, request);
        }
        // Timing starts after request logging, so tookMs includes the mock delay but not inline
        // request printing.
        final long startNs = System.nanoTime();

        Response response;
        // The mock path never calls chain.proceed, so later interceptors and the network are
        // skipped. The mock response carries the original request, without the added headers or
        // parameters.
        if (config.mockEnabled) {
            try {
                TimeUnit.MILLISECONDS.sleep(config.mockDelay);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and rethrows as an IOException subtype to fit the
                // method's signature.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            // 模拟响应
            response = new Response.Builder()
                    .body(ResponseBody.create(MediaType.parse("application/json"), config.mockProvider.getMockResponse(request)))
                    .request(chain.request())
                    .protocol(Protocol.HTTP_2)
                    .message("Mock")
                    .code(200).build();
        } else {
            response = chain.proceed(request);
        }

        String mediaType = null;
        final long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        final List<String> segmentList = request.url().encodedPathSegments();
        final String header = response.headers().toString();
        final int code = response.code();
        final boolean isSuccessful = response.isSuccessful();
        final String message = response.message();
        final ResponseBody responseBody = response.body();
        final MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            mediaType = contentType.subtype();
        }

        String body;
        if (isReadableType(mediaType)) {
            // string() reads the whole body and closes it, so the response is rebuilt below with
            // the formatted text; callers get what formatBody returned, not the raw bytes.
            body = com.ihsanbal.logging.LogPrinter.formatBody(responseBody.string());
            final String url = response.request().url().toString();

            if (executor != null) {
                executor.execute(createResponseLogTask(config, tookMs, isSuccessful, code, header, body, segmentList, message, url));
            } else {
                com.ihsanbal.logging.LogPrinter.printResponse(config, tookMs, isSuccessful, code, header, body, segmentList, message, url);
            }

            final ResponseBody newResponseBody = ResponseBody.create(contentType, body);
            return response.newBuilder().body(newResponseBody).build();

        } else {
            if (executor != null) {
                executor.execute(createPlainResponseLogTask(config, tookMs, isSuccessful, code, header, segmentList, message));
            } else {
                com.ihsanbal.logging.LogPrinter.printBinaryResponse(config, tookMs, isSuccessful, code, header, segmentList, message);
            }
            // Bodies that are not readable are left unread so callers can still stream them.
            return response;
        }
    }

    /**
     * Uses substring tests, so a subtype like vnd.api+json or xhtml+xml counts as readable; null
     * is never readable.
     */
    private boolean isReadableType(String contentType) {
        return contentType != null && (
                contentType.contains("json")
                        || contentType.contains("xml")
                        || contentType.contains("plain")
                        || contentType.contains("html")
        );
    }

    /**
     * Each factory copies its arguments into final captures so the executor logs values taken on
     * the calling thread.
     */
    private static Runnable createRequestLogTask(final LoggingInterceptor.Builder builder, final Request request) {
        return new Runnable() {
            @Override
            public void run() {
                com.ihsanbal.logging.LogPrinter.printRequest(builder, request);
            }
        };
    }

    private static Runnable createPlainRequestLogTask(final LoggingInterceptor.Builder builder, final Request request) {
        return new Runnable() {
            @Override
            public void run() {
                com.ihsanbal.logging.LogPrinter.printBinaryRequest(builder, request);
            }
        };
    }

    private static Runnable createResponseLogTask(final LoggingInterceptor.Builder builder, final long tookMs, final boolean isSuccessful, final int code, final String headers, final String bodyString, final List<String> segments, final String message, final String responseUrl) {
        return new Runnable() {
            @Override
            public void run() {
                com.ihsanbal.logging.LogPrinter.printResponse(builder, tookMs, isSuccessful, code, headers, bodyString, segments, message, responseUrl);
            }
        };
    }

    private static Runnable createPlainResponseLogTask(final LoggingInterceptor.Builder builder, final long tookMs, final boolean isSuccessful, final int code, final String headers, final List<String> segments, final String message) {
        return new Runnable() {
            @Override
            public void run() {
                com.ihsanbal.logging.LogPrinter.printBinaryResponse(builder, tookMs, isSuccessful, code, headers, segments, message);
            }
        };
    }

    public static class Builder {

        /**
         * The tag that resolveTag falls back to when TextUtil.isEmpty reports the request or
         * response tag empty.
         */
        private static String TAG = "LoggingI";
        private String requestTag;
        private String responseTag;
        private boolean debug = false;
        /**
         * False unless setEnabled(true) is called, so a default builder never logs, though headers
         * and query parameters still apply.
         */
        private boolean enabled;
        private int retryCount = 4;
        /**
         * BASIC unless setLevel changes it; NONE turns logging off just as enabled false does.
         */
        private Level level = Level.BASIC;
        private final HashMap<String, String> headers = new HashMap<>();
        private final HashMap<String, String> queryParams = new HashMap<>();
        private Logger logger;
        private Executor executor;
        private boolean mockEnabled;
        private long mockDelay;
        private MockProvider mockProvider;

        int getRetryCount() {
            return retryCount;
        }

        Level getLevel() {
            return this.level;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        HashMap<String, String> getHeaders() {
            return this.headers;
        }

        HashMap<String, String> getQueryParams() {
            return this.queryParams;
        }

        String resolveTag(boolean isRequest) {
            if (isRequest) {
                return TextUtil.isEmpty(requestTag) ? TAG : requestTag;
            } else {
                return TextUtil.isEmpty(responseTag) ? TAG : responseTag;
            }
        }

        Logger getLogger() {
            return logger;
        }

        boolean isDebug() {
            return this.debug;
        }

        public Builder setRequestTag(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder setResponseTag(String tag) {
            this.responseTag = tag;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}

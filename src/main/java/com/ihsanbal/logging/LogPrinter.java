/*
 * Formats request and response summaries for LoggingInterceptor and writes each one as a single
 * message, with the builder's level deciding whether headers and bodies are included. Request
 * bodies are read into a buffer and JSON text is pretty-printed; the binary variants never print a
 * body. log() sends the result to the builder's Logger when one is set, and to android.util.Log
 * otherwise.
 */
package com.ihsanbal.logging;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Writes LoggingInterceptor's request and response lines, at the builder's log priority and tags.
 */
class LogPrinter {

    /**
     * The platform's line separator goes between the lines of one message.
     */
    private static final String LINE = System.getProperty("line.separator");

    static void printRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = new StringBuilder("URL: ").append(request.url()).append(LINE)
                .append("Method: @").append(request.method()).append(LINE);
        // Every level except BODY prints headers and every level except HEADERS prints the body,
        // so NONE and BASIC print both here.
        if (builder.getLevel() != Level.BODY) {
            sb.append("Headers:").append(LINE).append(request.headers());
        }
        if (builder.getLevel() != Level.HEADERS) {
            sb.append("Body:").append(LINE).append(formatBody(bodyToString(request.body())));
        }
        log(builder, true, sb.toString());
    }

    static void printBinaryRequest(LoggingInterceptor.Builder builder, Request request) {
        StringBuilder sb = new StringBuilder("URL: ").append(request.url()).append(LINE)
                .append("Method: @").append(request.method()).append(LINE);
        if (builder.getLevel() != Level.BODY) {
            sb.append("Headers:").append(LINE).append(request.headers());
        }
        sb.append("(binary body omitted)");
        log(builder, true, sb.toString());
    }

    static void printResponse(LoggingInterceptor.Builder builder, long tookMs, boolean isSuccessful, int code,
                              String headers, String bodyString, List<String> segments, String message, String responseUrl) {
        // Segments print through List.toString, such as [api, users], between the URL line and the
        // status line.
        StringBuilder sb = new StringBuilder("URL: ").append(responseUrl).append(LINE)
                .append(segments).append(" - is success : ").append(isSuccessful)
                .append(" - Received in: ").append(tookMs).append("ms").append(LINE)
                .append("Status Code: ").append(code).append(" / ").append(message).append(LINE);
        if (builder.getLevel() != Level.BODY) {
            sb.append("Headers:").append(LINE).append(headers);
        }
        if (builder.getLevel() != Level.HEADERS) {
            sb.append("Body:").append(LINE).append(bodyString);
        }
        log(builder, false, sb.toString());
    }

    static void printBinaryResponse(LoggingInterceptor.Builder builder, long tookMs, boolean isSuccessful, int code,
                                    String headers, List<String> segments, String message) {
        // Binary responses start with the path segments and leave out the URL line.
        StringBuilder sb = new StringBuilder(String.valueOf(segments)).append(" - is success : ").append(isSuccessful)
                .append(" - Received in: ").append(tookMs).append("ms").append(LINE)
                .append("Status Code: ").append(code).append(" / ").append(message).append(LINE);
        if (builder.getLevel() != Level.BODY) {
            sb.append("Headers:").append(LINE).append(headers);
        }
        log(builder, false, sb.toString());
    }

    /** JSON pretty-printed, anything else as it is */
    static String formatBody(String body) {
        try {
            String t = body.trim();
            if (t.startsWith("{")) {
                // Indents 3 spaces per level; text starting with { or [ that fails to parse, and
                // any other text, is returned unchanged and untrimmed.
                return new JSONObject(t).toString(3);
            }
            if (t.startsWith("[")) {
                return new JSONArray(t).toString(3);
            }
        } catch (JSONException e) {
            // not JSON
        }
        return body;
    }

    private static String bodyToString(RequestBody body) {
        if (body == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            // The body is written into an in-memory okio buffer and read back as UTF-8 text.
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            // A read failure becomes a small JSON object holding the exception message, which
            // formatBody then tries to pretty-print.
            return "{\"err\": \"" + e.getMessage() + "\"}";
        }
    }

    private static void log(LoggingInterceptor.Builder builder, boolean isRequest, String msg) {
        String tag = builder.resolveTag(isRequest);
        if (builder.getLogger() != null) {
            // The value of getRetryCount() is passed as the level or priority argument, and the
            // tag comes from resolveTag with the request flag.
            builder.getLogger().log(builder.getRetryCount(), tag, msg);
        } else {
            Log.println(builder.getRetryCount(), tag, msg);
        }
    }
}

// Stand-in for com.zhy:okhttputils (RequestCall): runs a built request on the okhttp3 client, either
// at once (execute()) or in the background with the callback's results posted to the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    /**
     * This stub always uses 0 for the id. The library instead passes every callback the id set on
     * the request builder.
     */
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Unlike the library's RequestCall, this stub has no per-request timeouts and no cancel(), so
     * every call runs on the shared client unchanged.
     */
    public Response execute() throws IOException {
        return OkHttpUtils.getOkHttpClient().newCall(request).execute();
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        if (callback == null) {
            OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
            return;
        }
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(callback, call, new IOException("Canceled!"));
                    } else if (!callback.validateReponse(response, id)) {
                        sendError(callback, call, new IOException("request failed , response's code is : " + response.code()));
                    } else {
                        final Object result = callback.parseNetworkResponse(response, id);
                        OkHttpUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, id);
                                callback.onAfter(id);
                            }
                        });
                    }
                } catch (Exception e) {
                    sendError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void sendError(final Callback callback, final Call call, final Exception e) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }
}

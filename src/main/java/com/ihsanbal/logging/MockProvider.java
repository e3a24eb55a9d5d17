package com.ihsanbal.logging;

import okhttp3.Request;

/**
 * Gives the body that LoggingInterceptor answers with while mocking is on.
 */
public interface MockProvider {
    String getMockResponse(Request request);
}

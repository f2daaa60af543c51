/*
 * Bundles an HttpClient, built either with no arguments or from a user id and password, with a
 * source string and an SSL flag read from Configuration when an instance is created.
 */
package com.belvedor.C101Android;

import com.belvedor.common.Configuration;
import com.belvedor.http.HttpClient;

class EastEatSupport {
    protected HttpClient http = null;

    protected String source = Configuration.getSource();

    protected final boolean USE_SSL = Configuration.useSSL();

    EastEatSupport() {
        http = new HttpClient();
    }

    EastEatSupport(String userId, String password) {
        http = new HttpClient(userId, password);
    }

    /**
     * Credentials are read back from the client rather than stored here.
     */
    public String getUserId() {
        return http.getUserId();
    }

    public String getPassword() {
        return http.getPassword();
    }

    public HttpClient getHttpClient() {
        return http;
    }

}

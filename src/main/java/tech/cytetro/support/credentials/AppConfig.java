package tech.cytetro.support.credentials;

import i.h0.d.j_2;

public class AppConfig {

    private String appKey;
    private String appSecret;
    private String baseUrl;

    /**
     * Each argument goes to j_2.c with its name before any field is set; no setters exist, so the
     * values never change after this.
     */
    public AppConfig(String appKey, String appSecret, String baseUrl) {
        j_2.c(appKey, "appKey");
        j_2.c(appSecret, "appSecret");
        j_2.c(baseUrl, "baseUrl");
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.baseUrl = baseUrl;
    }

    public final String getAppKey() {
        return appKey;
    }
    public final String getAppSecret() {
        return appSecret;
    }
    public final String getBaseUrl() {
        return baseUrl;
    }
}

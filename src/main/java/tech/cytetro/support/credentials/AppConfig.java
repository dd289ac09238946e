package tech.cytetro.support.credentials;

import kotlin.jvm.internal.Intrinsics;

public class AppConfig {

    private String appKey;
    private String appSecret;
    private String baseUrl;

    /**
     * Each argument goes to Intrinsics.checkNotNullParameter with its name before any field is set; no setters exist, so the
     * values never change after this.
     */
    public AppConfig(String appKey, String appSecret, String baseUrl) {
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(appSecret, "appSecret");
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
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

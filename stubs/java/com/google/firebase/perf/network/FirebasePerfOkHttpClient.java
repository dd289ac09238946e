package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * STAND-IN for Firebase Performance Monitoring's OkHttp wrapper (firebase-perf: the only served
 * version needs OkHttp 4 and AppCompat 1.7, which clash with this build). It measures nothing and
 * hands each call on to OkHttp, so the requests really run.
 */
public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}

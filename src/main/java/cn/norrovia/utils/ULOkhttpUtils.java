package cn.norrovia.utils;

import okhttp3.OkHttpClient;

public class ULOkhttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Cancels every call of the client, queued or running
     */
    public static void cancelAllRequest() {
        client.dispatcher().cancelAll();
    }
}

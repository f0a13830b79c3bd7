/*
 * Sends one POST through a single shared OkHttp client and returns the whole reply as text;
 * execute() blocks until the reply is read.
 */
package com.vpapps.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request body to the API and returns the reply text.
 */
public class ApiClient {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static String post(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // Try-with-resources closes the response and frees its connection; a non-2xx status still
        // returns its body, and only transport failures throw.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }
}

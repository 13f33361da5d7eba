/*
 * Builds the single ApiService that the app uses and rebuilds it when the stored base URL changes.
 * getInstance() compares the URL now stored in PrefUtils with the one the current client was built
 * on. If they differ, it creates a new OkHttp and Retrofit stack and keeps it as the shared
 * instance. All the accessor methods return that same ApiService.
 */
package com.misato.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misato.utils.PrefUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the one {@link ApiService}, built on the stored base URL ({@link PrefUtils#getBaseUrl}).
 * A new client is built when that URL changes.
 */
public class ApiClient {

    /**
     * This is the shared client. It is only read and replaced inside the synchronized
     * getInstance().
     */
    private static ApiClient instance;

    private final String baseUrl;
    private final ApiService apiService;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // Reads and writes get twice the connect timeout, which leaves room for large file uploads
        // and slow responses.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
        // Retrofit picks its main-thread executor only on Dalvik; naming it here makes the
        // callbacks land on the main looper everywhere.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit tries converters in the order they were added. Scalars comes first so that
        // Call<String> uploads read plain text, and JsonObject types fall through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static synchronized ApiClient getInstance(Context context) {
        String url = PrefUtils.getBaseUrl(context);
        // For example, if the stored URL changes from A to B, the next call builds a new client on
        // B. ApiService references that callers got earlier still point at A.
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiClient(url);
        }
        return instance;
    }

    /**
     * This and every accessor below are aliases that return the same ApiService.
     */
    public static ApiClient getClient(Context context) {
        return getInstance(context);
    }

    public ApiService getApiService() {
        return apiService;
    }

    public ApiService getService() {
        return getApiService();
    }

    public ApiService getFileService() {
        return getApiService();
    }

    public ApiService getWorkService() {
        return getApiService();
    }

    public ApiService getUploadService() {
        return getApiService();
    }

    public ApiService service() {
        return getApiService();
    }

    public ApiService fileService() {
        return getApiService();
    }
}

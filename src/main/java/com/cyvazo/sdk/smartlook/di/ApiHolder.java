/*
 * The first getApiClient call builds the client: a Retrofit over the base URL that Server gives at
 * that moment, with Gson conversion and callbacks on the main looper. Both API interfaces are
 * created from it, so they share one OkHttpClient, and later calls return the same client.
 */
package com.cyvazo.sdk.smartlook.di;

import android.os.Handler;
import android.os.Looper;

import com.cyvazo.sdk.smartlook.api.ApiService;
import com.cyvazo.sdk.smartlook.api.Server;
import com.cyvazo.sdk.smartlook.api.UploadApi;
import com.cyvazo.sdk.smartlook.sync.rest.ApiClient;

import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// singleton: the one Retrofit client over the server's API and the writer hosts' upload API
public final class ApiHolder {
    public static final Companion Companion = new Companion(null);

    @NotNull
    public static final Server server = new Server();

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls still build only one
     * client.
     */
    private static final Lazy apiClient = LazyKt.lazy(() -> createApiClient());

    private ApiHolder() {
    }

    @NotNull
    private static ApiClient createApiClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(server.getBaseUrl())
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new MainThreadExecutor())
                .build();
        return new ApiClient(retrofit.create(ApiService.class), retrofit.create(UploadApi.class));
    }

    // Responses are handled on the main thread, as Retrofit does on Android (the callers post to a Handler)
    static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NotNull Runnable command) {
            // A posted callback runs only when the main looper processes it.
            handler.post(command);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ApiClient getApiClient() {
            return (ApiClient) apiClient.getValue();
        }
    }
}

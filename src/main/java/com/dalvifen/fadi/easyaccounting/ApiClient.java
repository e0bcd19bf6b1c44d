/*
 * Builds the Retrofit instance and the OkHttp client used for server calls. createRetrofit wraps a
 * fresh client from createHttpClient, so each Retrofit gets its own interceptor and timeouts.
 * Every request passes through addAuthHeader, which attaches a Bearer token when the context
 * yields one. On devices below Android O, the client's TLS socket factory is rebuilt from the
 * platform's default X509 trust manager.
 */
package com.dalvifen.fadi.easyaccounting;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClient {

    public static Retrofit createRetrofit(final Context context, String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(createHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static OkHttpClient createHttpClient(Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installDefaultTrustManager(builder);
        }

        builder.addInterceptor(chain -> addAuthHeader(context, chain));
        // All four timeouts are 120 seconds. callTimeout bounds the whole call, including
        // redirects and retries, not just one phase.
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        builder.writeTimeout(120, TimeUnit.SECONDS);
        builder.callTimeout(120, TimeUnit.SECONDS);

        return builder.build();
    }

    /**
     * The token comes from CustomerBalanceFilterDialog.getTitle. When it is null, the original
     * request proceeds untouched. Otherwise a copy with an Authorization header of the form
     * "Bearer <token>" is sent instead.
     */
    private static Response addAuthHeader(Context context, Interceptor.Chain chain) throws IOException {
        if (CustomerBalanceFilterDialog.getTitle(context) == null) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder()
                .addHeader("Authorization", "Bearer " + CustomerBalanceFilterDialog.getTitle(context))
                .build());
    }

    /**
     * Initialising the factory with a null KeyStore makes it load the system's default certificate
     * store. The first X509TrustManager found is kept and passed to the builder together with a
     * TLS socket factory built on it. Any failure, including the missing-manager case, is rethrown
     * as a RuntimeException, so createHttpClient fails outright.
     */
    static void installDefaultTrustManager(OkHttpClient.Builder builder) {
        try {
            // Use the platform's default trust manager for certificate chains
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (defaultTrustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            // Install the default trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{defaultTrustManager}, new java.security.SecureRandom());

            // Create an ssl socket factory with the default manager
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            builder.sslSocketFactory(sslSocketFactory, defaultTrustManager);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

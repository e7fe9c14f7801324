/*
 * Fluent builder for an Apache HttpClient. The private constructor forces use of newInstance,
 * which fills a fresh parameter set and scheme registry with defaults. Each setter writes into
 * that shared state and returns the builder, so callers can override defaults before calling
 * buildHttpClient. buildHttpClient wires the params and registry into a thread-safe connection
 * manager and a client.
 */
package com.dorrero.FangMengTong.Api;

import android.content.Context;
import android.net.SSLSessionCache;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 创建额外的HttpClient参数
 */
public class OptimizedHttpClientBuilder {
    private HttpParams httpParams;

    private SchemeRegistry schemeRegistry;

    /**
     * Milliseconds, so 30 seconds; used for both the connect timeout and the socket read timeout.
     */
    public static final int HTTP_PARAMS_CONNECTION_TIMEOUT = 30000;
    public static final int HTTP_PARAMS_SOKET_BUFFER_SIZE = 8192;

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;

    private OptimizedHttpClientBuilder() {
    }

    /**
     * The params and registry must exist before the setters run; each default can later be
     * replaced by calling the same setter again.
     */
    private static OptimizedHttpClientBuilder init(Context context) {
        OptimizedHttpClientBuilder builder = new OptimizedHttpClientBuilder();
        builder.httpParams = new BasicHttpParams();
        builder.schemeRegistry = new SchemeRegistry();
        builder.httpConnectionTimeout(HTTP_PARAMS_CONNECTION_TIMEOUT);
        builder.httpSocketOperationTimeout(HTTP_PARAMS_CONNECTION_TIMEOUT);
        builder.httpSocketBufferSize(HTTP_PARAMS_SOKET_BUFFER_SIZE);
        builder.httpPort(HTTP_PORT);
        builder.httpsPort(HTTPS_PORT, context);
        return builder;
    }

    public static OptimizedHttpClientBuilder newInstance() {
        return init(null);
    }

    public static OptimizedHttpClientBuilder newInstance(Context context) {
        return init(context);
    }

    /**
     * Sets any raw HttpClient parameter by key, for settings without a dedicated method.
     */
    public OptimizedHttpClientBuilder httpParam(String key, Object value) {
        httpParams.setParameter(key, value);
        return this;
    }

    public OptimizedHttpClientBuilder httpConnectionTimeout(int connectionTimeoutInMs) {
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeoutInMs);
        return this;
    }

    public OptimizedHttpClientBuilder httpSocketOperationTimeout(int soTimeoutInMs) {
        HttpConnectionParams.setSoTimeout(httpParams, soTimeoutInMs);
        return this;
    }

    public OptimizedHttpClientBuilder httpSocketBufferSize(int bufSize) {
        HttpConnectionParams.setSocketBufferSize(httpParams, bufSize);
        return this;
    }

    /**
     * Registering a scheme under an existing name replaces the earlier one, so httpPort(8080)
     * after newInstance moves http from 80 to 8080.
     */
    public OptimizedHttpClientBuilder httpPort(int port) {
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
        return this;
    }

    public OptimizedHttpClientBuilder httpsPort(int port, Context context) {
        if (context != null)
            new SSLSessionCache(context);
        // Uses the library's default SSL socket factory for https on the given port.
        Scheme s = new Scheme("https", SSLSocketFactory.getSocketFactory(), port);
        schemeRegistry.register(s);
        return this;
    }

    public OptimizedHttpClientBuilder httpsPort(int port) {
        return httpsPort(port, null);
    }

    public HttpClient buildHttpClient() {
        // Each call creates a new connection manager and client; the manager pools connections so
        // one client can serve several threads.
        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
        DefaultConnectionKeepAliveStrategy keepAliveStrategy = new DefaultConnectionKeepAliveStrategy();
        // The default strategy keeps a connection alive for the timeout a server sends in its
        // Keep-Alive header, and otherwise without limit.
        httpClient.setKeepAliveStrategy(keepAliveStrategy);
        return httpClient;
    }

}

/*
 * Holds the process-wide HTTP state: the API URL, a lazily created HttpManager, and one
 * OkHttpClient that both requests and downloads share.
 */
package app.net.request;

import okhttp3.OkHttpClient;

public class HttpManager {
    /**
     * Where the API requests are posted. The start and the tests point it at the stub server.
     */
    public static String serverUrl = "http://localhost:8080/api";

    private static HttpManager instance;
    private static OkHttpClient client;

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * synchronized so that two threads asking at once still get the same client and its connection
     * pool.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

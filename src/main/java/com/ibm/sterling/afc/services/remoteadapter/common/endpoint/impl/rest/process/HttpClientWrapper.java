package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Sends each request through the wrapped client and reports method, URI, status and the time
 * until the response arrived to the statistics handler.
 */
@SuppressWarnings("deprecation")
public class HttpClientWrapper extends CloseableHttpClient {

    private final CloseableHttpClient client;
    private final StatisticsHandler statisticsHandler;

    public HttpClientWrapper(final CloseableHttpClient client, final StatisticsHandler statisticsHandler) {
        this.client = client;
        this.statisticsHandler = statisticsHandler;
    }

    @Override
    protected CloseableHttpResponse doExecute(final HttpHost target, final HttpRequest request, final HttpContext context) throws IOException {
        final long startTime = System.currentTimeMillis();
        int status = -1;
        try {
            final CloseableHttpResponse response = client.execute(target, request, context);
            status = response.getStatusLine().getStatusCode();
            return response;
        } finally {
            statisticsHandler.callOnHttpCallStat(request.getRequestLine().getMethod(), request.getRequestLine().getUri(), status,
                System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Leaves the wrapped client open: it belongs to whoever handed it in, and the shared clients
     * of the client managers are closed at shutdown.
     */
    @Override
    public void close() {
    }

    @Override
    public HttpParams getParams() {
        return client.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }
}

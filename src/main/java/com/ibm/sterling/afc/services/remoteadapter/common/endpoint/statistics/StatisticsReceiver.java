package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics;

/**
 * Learns, after the fact, how the calls of an endpoint went.
 *
 * @param <T> - the endpoint's input type
 */
public interface StatisticsReceiver<T> {

    /**
     * One call of the endpoint has ended, successfully or not.
     */
    void onCompletion(T input, long elapsedMillis, boolean success);

    /**
     * One HTTP exchange made by the endpoint has ended; status is -1 when no response came back.
     */
    void onHttpCall(String method, String uri, int status, long elapsedMillis);
}

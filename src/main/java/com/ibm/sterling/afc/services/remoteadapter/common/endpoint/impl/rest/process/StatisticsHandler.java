/*
 * HttpClientWrapper calls callOnHttpCallStat once per HTTP exchange, while callOnCompletionStat is
 * static and takes its property as an argument, so it needs no handler. Both read the receiver
 * from the property on every call, so a changed value applies from the next call on.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process;

import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.pelmevel.yfc.log.YFCLogCategory;

import org.w3c.dom.Document;

/**
 * Hands statistics to the receiver that the property holds when a call ends. No receiver means
 * no statistics, and a failing receiver is logged, never passed on to the call it measured.
 */
public class StatisticsHandler {

    private static final YFCLogCategory _cat = YFCLogCategory.instance(StatisticsHandler.class);
    private final Property<? extends StatisticsReceiver<Document>, RuntimeException> receiverProp;

    public StatisticsHandler(final Property<? extends StatisticsReceiver<Document>, RuntimeException> receiverProp) {
        this.receiverProp = receiverProp;
    }

    public void callOnHttpCallStat(final String method, final String uri, final int status, final long elapsedMillis) {
        // Read outside the try, so an exception from the property itself is not caught here and
        // reaches the caller.
        final StatisticsReceiver<Document> receiver = receiverProp.getValue();
        try {
            if (receiver != null) {
                // A status of -1 arrives when no response came back, which is what
                // HttpClientWrapper passes when execute throws.
                receiver.onHttpCall(method, uri, status, elapsedMillis);
            }
        } catch (final RuntimeException ex) {
            // Only runtime exceptions are caught; an Error from the receiver still propagates.
            _cat.error("Statistics receiver failed", ex);
        }
    }

    public static void callOnCompletionStat(final Property<? extends StatisticsReceiver<Document>, RuntimeException> receiverProp,
        final Document input, final long elapsedMillis, final boolean success) {
        final StatisticsReceiver<Document> receiver = receiverProp.getValue();
        try {
            if (receiver != null) {
                receiver.onCompletion(input, elapsedMillis, success);
            }
        } catch (final RuntimeException ex) {
            _cat.error("Statistics receiver failed", ex);
        }
    }
}

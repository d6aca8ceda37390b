package com.ibm.sterling.afc.services.utils;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.RestEndpointBuilder;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.DefaultRestErrorReader;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.ResponseHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.ResponseDocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.RequestHandler;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.component.DocumentRequestTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.HttpClientWrapper;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.StatisticsHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.impl.DynamicProperty;
import com.ibm.sterling.afc.services.provider.ivadapter.conn.man.RestClientManager;
import com.ibm.sterling.afc.services.remoteadapter.exception.DefaultExceptionCreator;
import com.ibm.sterling.afc.services.remoteadapter.exception.ExceptionCreator;
import com.ibm.sterling.afc.services.remoteadapter.exception.RemoteAdapterException;
import com.ibm.sterling.afc.services.provider.ivadapter.properties.GlobalAdapterProperties;
import com.pelmevel.interop.japi.YIFCustomApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.apache.http.impl.client.CloseableHttpClient;
import org.w3c.dom.Document;

/**
 * Custom API that passes the input XML document through a REST pipeline and returns the response
 * document. The pipeline is built once per instance and reused on every invoke.
 */
public class RemoteAPI implements YIFCustomApi {
    public static final String RETRY_SAFE = "RetrySafe";
    private static final YFCLogCategory _cat = YFCLogCategory.instance(RemoteAPI.class);
    private final Endpoint<Document, Document, RuntimeException> restEndpoint;
    private final DynamicProperty<StatisticsReceiver<Document>> statisticsReceiverProp;
    private final ExceptionCreator<RemoteAdapterException> exceptionCreator = new DefaultExceptionCreator();
    /**
     * Shared by every instance built through the constructors that do not take a client. It is
     * volatile so that the unsynchronized null check in getHttpClient sees a fully published
     * value.
     */
    private static volatile CloseableHttpClient _client;

    /**
     * The first caller's implicitlyTrust decides which manager supplies the shared client. Later
     * calls with a different flag still get that first client.
     */
    private static CloseableHttpClient getHttpClient(final boolean implicitlyTrust) {
        if (_client == null) {
            initializeHttpClient(implicitlyTrust);
        }
        return _client;
    }

    private static synchronized void initializeHttpClient(final boolean implicitlyTrust) {
        // Checked again under the lock, because another thread may have set the client after the
        // unsynchronized check.
        if (_client != null) {
            return;
        }

        _client = implicitlyTrust ? RestClientManager.TRUSTING.getClient() : RestClientManager.DEFAULT.getClient();
    }

    /**
     * <p>
     * This constructor sets up a new instance with default connection settings and without statistics collection.
     * </p>
     * 
     * <p>
     * This constructor uses a shared (global) {@link CloseableHttpClient} pulled from the {@link RestClientManager}, so multiple
     * instances of the {@link RemoteAPI} share the same client.
     * </p>
     * 
     * <p>
     * The value of {@link GlobalAdapterProperties#implicitlyTrustConnection()} is used to pick the manager ({@link RestClientManager#TRUSTING} versus
     * {@link RestClientManager#DEFAULT}).
     * </p>
     * 
     */
    public RemoteAPI() {
        this(GlobalAdapterProperties.implicitlyTrustConnection());
    }

    /**
     * <p>
     * This constructor sets up a new instance without statistics collection.
     * </p>
     * 
     * <p>
     * This constructor uses a shared (global) {@link CloseableHttpClient} pulled from the {@link RestClientManager}, so multiple
     * instances of the {@link RemoteAPI} share the same client.
     * </p>
     * 
     * @param implicitlyTrust - pick the manager ({@link RestClientManager#TRUSTING} versus {@link RestClientManager#DEFAULT}).
     */
    public RemoteAPI(final boolean implicitlyTrust) {
        // The flag only takes effect if the shared client has not been created yet.
        this(getHttpClient(implicitlyTrust));
    }

    /**
     * <p>
     * This constructor sets up a new instance without statistics collection.
     * </p>
     * 
     * @param httpClient - the HTTP client instance to use; if needs specialized connection settings supply instance of customized client
     */
    public RemoteAPI(final CloseableHttpClient httpClient) {
        this(null, httpClient);
    }

    /**
     * <p>
     * This constructor sets up a new instance.
     * </p>
     * 
     * @param statisticsReceiver - the statistic receiver that learns about result of the API call after the fact
     * @param client - the http client to use
     * @see #RemoteAPI(CloseableHttpClient)
     */
    public RemoteAPI(final StatisticsReceiver<Document> statisticsReceiver, final CloseableHttpClient client) {
        // The receiver is held in a property because the statistics handler inside the endpoint
        // reads the value current when a call completes.
        statisticsReceiverProp = new DynamicProperty<StatisticsReceiver<Document>>(statisticsReceiver);
        restEndpoint = assembleRestEndpoint(statisticsReceiverProp, client);
    }

    /**
     * Used as the timer name and in error messages, so overriding this changes both.
     */
    protected String getName() {
        return RemoteAPI.class.getSimpleName();
    }

    /**
     * Overriding this changes the exception type that invoke throws.
     */
    protected ExceptionCreator<? extends Exception> getExceptionCreator() {
        return exceptionCreator;
    }

    /**
     * @return the statistics receiver as currently set for this interaction
     */
    protected StatisticsReceiver<Document> getStatisticsReceiver() {
        return statisticsReceiverProp.getValue();
    }

    /**
     * Writes the getter's result back into the property, so an overridden getStatisticsReceiver
     * reaches the pipeline on each invoke.
     */
    private void updateStatisticsReceiver() {
        this.statisticsReceiverProp.setValue(getStatisticsReceiver());
    }

    /* (non-Javadoc)
     * @see com.pelmevel.interop.japi.YIFCustomApi#invoke(com.pelmevel.yfs.japi.YFSEnvironment, org.w3c.dom.Document) */
    @Override
    public Document invoke(final YFSEnvironment env, final Document document) {
        final String name = getName();

        // group and stopwatch main invocation
        _cat.beginTimer(name);

        if (_cat.isVerboseEnabled()) {
            _cat.verbose("input doc:" + YFCDocument.getDocumentFor(document));
        }

        boolean isSuccess = false;
        // The elapsed milliseconds go to the statistics receiver in the finally block, on both
        // success and failure.
        final long startTime = System.currentTimeMillis();

        updateStatisticsReceiver();

        try {
            final Function<Document, Document, RuntimeException> func = getRestEndpoint();

            if (_cat.isDebugEnabled()) {
                _cat.debug("Calling endpoint:" + func);
            }

            final Document outDoc = func.execute(document);

            // Set only after execute returns, so any exception is reported as an unsuccessful
            // call.
            isSuccess = true;

            if (_cat.isVerboseEnabled()) {
                _cat.verbose("returning output:" + YFCDocument.getDocumentFor(outDoc));
            }

            return outDoc;
        } catch (final RuntimeException ex) {
            // The log line carries the endpoint, and optionally the input. The thrown exception
            // carries only the name and the cause message.
            _cat.error(formErrorLogMessage(name, ex, document), ex);

            throw getExceptionCreator().createNew(formErrorMessage(name, ex), ex);
        } finally {
            // Runs for both outcomes, after the timer started above and before it is ended.
            StatisticsHandler.callOnCompletionStat(statisticsReceiverProp, document, (System.currentTimeMillis() - startTime), isSuccess);
            _cat.endTimer(name);
        }
    }

    /**
     * For example, name "RemoteAPI" and message "timeout" give "Failed to invoke RemoteAPI :
     * timeout".
     */
    private String formErrorMessage(final String name, final RuntimeException ex) {
        return new StringBuffer().append("Failed to invoke ").append(name).append(" : ").append(ex.getMessage()).toString();
    }

    /**
     * The input document is appended only when remoteadapter.log.input.onerror is true, and that
     * property defaults to false.
     */
    private String formErrorLogMessage(final String name, final RuntimeException ex, final Document input) {
        final StringBuffer buffer = new StringBuffer().append(formErrorMessage(name, ex)).append(" : ").append("for endpoint: ").append(
            getRestEndpoint());

        // this requires property = remoteadapter.log.input.onerror
        if (YFCConfigurator.getInstance().getBooleanProperty(
            "remoteadapter.log.input.onerror", false) == true) {
            buffer.append(":").append("for input:").append(
                YFCDocument.getDocumentFor(input));
        }
        return buffer.toString();
    }

    /**
     * <p>
     * This api is designed to be configuration only.
     * </p>
     * <p>
     * Any properties that are supplied here are ignored.
     * </p>
     * 
     * @see com.pelmevel.interop.japi.YIFCustomApi#setProperties(java.util.Properties)
     */
    @Override
    public void setProperties(final Properties properties) {
        // ignore
    }

    /**
     * @return the current endpoint
     */
    protected Endpoint<Document, Document, RuntimeException> getRestEndpoint() {
        return restEndpoint;
    }

    /**
     * <p>
     * Assemble endpoint (pipeline) making reusable endpoint, suitable for multiple api invocations.
     * </p>
     * 
     * @param statisticsReceiverProp - the property holding the statistics receiver
     * @param client - the http client to use
     * @return the endpoint to use
     */
    protected static Endpoint<Document, Document, RuntimeException> assembleRestEndpoint(
        final Property<? extends StatisticsReceiver<Document>, RuntimeException> statisticsReceiverProp, final CloseableHttpClient client) {
        // source: XML document
        final DocumentRequestTransformer inputDocumentParser = new DocumentRequestTransformer();
        // One parser instance is shared by the request handler, the output writer and the endpoint
        // prepend. The resulting order is: parse request, HTTP call with statistics, status check,
        // then document rendering. Because the validator is prepended, a failing status is caught
        // before the writer runs.
        final RequestHandler<Document, RuntimeException> requestHandler = new RequestHandler<Document, RuntimeException>(inputDocumentParser);

        // render output document from response
        final ResponseDocumentTransformer outputDocumentWriter = new ResponseDocumentTransformer(inputDocumentParser);

        // validate the response status
        final SuccessfulRestStatusValidator responseValidator = new SuccessfulRestStatusValidator(new DefaultRestErrorReader());

        // basic process operation that handles and renders response
        final ResponseHandler<Document, RuntimeException> responseHandler = new ResponseHandler<Document, RuntimeException>(outputDocumentWriter)
            .prepend(responseValidator);

        // create endpoint with input document
        return RestEndpointBuilder

            .getCoreEndpointBuilder(new HttpClientWrapper(client, new StatisticsHandler(statisticsReceiverProp))).prepend(requestHandler,
                inputDocumentParser)
            .postpend(responseHandler)
            .build();
    }
}

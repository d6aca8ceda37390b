package com.ibm.sterling.afc.services.provider.success360;

import com.ibm.sterling.afc.services.utils.RESTClient;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends usage metrics as a JSON array to baseURI/usageProcessor/commerce_on_cloud. All properties
 * are read once, when the class loads.
 */
public class MetricSender {
	
	private static YFCLogCategory logger = YFCLogCategory.instance(MetricSender.class);
	
	/*
	 * Metric sending properties - customer, ICN, country, SAP site id, debug flag and display name
	 */
	private static String customer = Manager.getProperty("success360", "success360.id.customer");
	private static String sICN = Manager.getProperty("success360", "success360.id.ICN");
	private static String country = Manager.getProperty("success360", "success360.id.country");
	private static String sSAP = Manager.getProperty("success360", "success360.id.SAP");
	private static String debug = Manager.getProperty("success360", "success360.debug");
	private static String displayName = Manager.getProperty("success360", "success360.id.displayname");
	
	private static String baseURI = Manager.getProperty("success360", "success360.baseURI");
	private static String IBMClientID = Manager.getProperty("success360", "success360.clientID");
	private static String IBMClientSecret = Manager.getProperty("success360", "success360.clientSecret");
	/**
	 * Set by setIdType before every send: SITEID when a SAP id is configured, ICN otherwise.
	 */
	private static String idType = "";

	/**
	 * Sends an entire output doc of usage in the daily statistics table as JSON
	 * @param outDoc
	 * @throws IOException
	 */
	public static void sendStatisticsFile(YFCDocument outDoc) throws IOException {
		logger.beginTimer("MetricSender");
		// Must run before setIdType and line building. String concatenation would otherwise write
		// a missing property as the text "null".
		fixNullValues();
		setIdType();
		
		// Get the date
		String date = outDoc.getDocumentElement().getAttribute("StatisticsDate");
		
		// Build the JSON text file
		String file = getJSONLines(outDoc, date);
		if (logger.isDebugEnabled()) {
			logger.debug("JSON File: \n" + file + "\n");
		}
		// Post the request
		postRequest(file);
		logger.endTimer("MetricSender");
	}
	
	/**
	 * Creates the entire JSON file lines for the statistics output document
	 * @param outDoc
	 * @param date
	 * @return
	 */
	private static String getJSONLines(YFCDocument outDoc, String date) {
		// Open the json file
		String file = "[";
		
		// Get all the metrics
		YFCElement statistics = outDoc.getDocumentElement();
		// Every attribute except StatisticsDate becomes one metric, with the attribute name as
		// chart id and its value as usage. Output follows the map's key order.
		Map<String, String> stats = statistics.getAttributes();
		
		// Grab each metric, add it as a line at the end of the JSON file
		for (String stat : stats.keySet()) {
			// Skip over the date
			if (!stat.equalsIgnoreCase("StatisticsDate")) {
				file += getJSONLineV2(date, stat, stats.get(stat), "Daily");
				// Each line is followed by a comma. For example, two metrics give "[{..},{..},"
				// and the last comma is cut off below.
				file += ",";
			}
		}
		
		// End the file - no last comma
		if (file.endsWith(",")) file = file.substring(0, file.length() - 1);
		file += "]";
		
		return file;
	}
	
	/**
	 * Generates a single JSON line to be written to the file for a given entry in the statistics table
	 * @param date
	 * @param chartID
	 * @param usage
	 * @return
	 */
	private static String getJSONLineV2(String date, String chartID, String usage, String granularity) {
		// The ICN and ICN COUNTRY CODE fields are always empty. IDVALUE carries the SAP site id
		// for SITEID, otherwise the ICN, with COUNTRYCODE filled only in the ICN case.
		String line = "{\"CUSTOMER\": \"" + customer + "\",\"ICN\": \"\",\"ICN COUNTRY CODE\": \"\",\"IDTYPE\": \"" + idType + "\",\"IDVALUE\": \"";
		if (idType.equals("SITEID")) {
			line += sSAP + "\",\"COUNTRYCODE\": \"\",";
		} else {
			line += sICN + "\",\"COUNTRYCODE\": \"" + country + "\",";
		}
		line += "\"DATE GRANULARITY\": \"" + granularity + "\",\"DATE\": \"" + date + "\",\"BRAND ID\": \"" + "commerce_on_cloud" + "\""
				+ ",\"CUSTINITDISPLAYNAME\": \"\",\"SAPSITEID\": \"\",\"CHART ID\": \"" + chartID + "\","
				+ "\"USAGE VALUE\": \"" + usage + "\",";
		// Subscription id: CPQ charts are c_cpq, everything else is c_oms
		if (chartID.contains("CPQ")) {
			// Any chart id containing CPQ anywhere counts, not only one that starts with it.
			line += "\"SUBSCRIPTION ID\": \"" + "c_cpq" + "\"";
		} else {
			line += "\"SUBSCRIPTION ID\": \"" + "c_oms" + "\"";
		}
		line += "}";
		return line;
	}
	
	@SuppressWarnings("unused")
	@Deprecated
	private static String getJSONLineV1(String date, String chartID, String usage) {
		// Build the line
		String line = "{\"CUSTOMER\": \"" + customer + "\",\"ICN\": \"" + sICN + "\","
				+ "\"COUNTRYCODE\": \"" + country + "\",\"SAPSITEID\": \"" + sSAP + "\","
				+ "\"DATEGRANULARITY\": \"DAILY\",\"DATESTRING\": \"" + date + "\","
				+ "\"BRANDID\": \"" + "commerce_on_cloud" + "\",";
		// Subscription id: CPQ charts are c_cpq, everything else is c_oms
		if (chartID.startsWith("CPQ")) {
			line += "\"SUBSCRIPTIONID\": \"" + "c_cpq" + "\",";
		} else {
			line += "\"SUBSCRIPTIONID\": \"" + "c_oms" + "\",";
		}
		line += "\"CHARTID\": \"" + chartID + "\","
				+ "\"USAGEVALUE\": \"" + usage + "\"},";
		return line;
	}
	
	/**
	 * Sends a JSON array with a single line for a GIVEN metric
	 * 
	 * This is good when your metrics are synchronous and already have been actioned upon
	 * @param metricDate
	 * @param metricName
	 * @param metricValue
	 */
	public static void sendMetric(String metricDate, String metricName, String metricValue) {
		// Same order as in sendStatisticsFile: empty strings first, then the id type.
		fixNullValues();
		setIdType();
		// Just build the metric out
		String sendData = "[";
		sendData += getJSONLineV2(metricDate, metricName, metricValue, "Daily");
		sendData += "]";
		
		postRequest(sendData);
	}
	
	/**
	 * Posts the HTTP request
	 * @param file
	 */
	public static void postRequest(String file) {
		// Any exception is caught and printed, so callers never see a failed post. The timer is
		// always ended in finally.
		logger.beginTimer("postRequest");
		try {
			String url = baseURI + "/usageProcessor/" + "commerce_on_cloud";
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			// The request is sent through postHttpRequest; this header asks the server to handle
			// it as PUT.
			headers.put("X-HTTP-Method-Override", "PUT");
			headers.put("X-IBM-Client-Id", IBMClientID);
			headers.put("X-IBM-Client-Secret", IBMClientSecret);
			headers.put("Accept", "application/json");
			RESTClient.postHttpRequest(url, file, headers);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logger.endTimer("postRequest");
		}
	}
	
	/**
	 * Replaces missing id properties with empty strings so the fields are always sent
	 */
	private static void fixNullValues() {
		customer = customer != null ? customer : "";
		sICN = sICN != null ? sICN : "";
		country = country != null ? country : "";
		sSAP = sSAP != null ? sSAP : "";
	}
	
	private static void setIdType() {
		if (sSAP != null && !sSAP.equals("")) {
			idType = "SITEID";
		} else {
			idType = "ICN";
		}
	}
}

/*
 * Stand-in for the host platform's YFCStatisticsCollector: receives a context's aggregated figures
 * before they are cleared. The host hands one to each context it runs.
 */
package com.pelmevel.yfc.statistics.interfaces;

import com.pelmevel.yfc.statistics.YFCStatisticsContextData;

public interface YFCStatisticsCollector {

	void collectStatistics(YFCStatisticsContextData data);
}

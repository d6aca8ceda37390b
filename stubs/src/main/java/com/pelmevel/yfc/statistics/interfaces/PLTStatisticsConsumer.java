/*
 * Stand-in for the host platform's PLTStatisticsConsumer: a receiver of exported statistic records.
 */
package com.pelmevel.yfc.statistics.interfaces;

import java.util.Collection;

public interface PLTStatisticsConsumer {

	void consumeStatistics(Collection<IStatisticObject> stats);
}

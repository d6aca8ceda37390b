package com.pelmevel.yfc.statistics;

/**
 * The statistics context of one thread's work, as YFCStatisticsContextFactory.getContext() hands it
 * out: figures added here are aggregated, exported when export is on, and handed on by
 * notifyCollector.
 */
public class YFCStatisticsContext extends YFCStatisticsContextData {

	public YFCStatisticsContext(String name, String key, String type) {
		super(name, key, type);
	}
}

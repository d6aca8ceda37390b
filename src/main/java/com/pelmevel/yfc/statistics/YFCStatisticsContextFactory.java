package com.pelmevel.yfc.statistics;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;
import com.pelmevel.yfc.statistics.interfaces.PLTStatisticsConsumer;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands each thread its statistics context and passes exported statistics on to the consumers named
 * by the setting yfs.statistics.consumers (class names, separated by commas). Statistics collected
 * within half a second of each other, such as those of one notifyCollector, reach the consumers as
 * one batch, on a thread of their own.
 */
public class YFCStatisticsContextFactory {
	private static final YFCLogCategory cat = YFCLogCategory.instance(YFCStatisticsContextFactory.class);
	private static final String CONTEXT_KEY = "YFCStatisticsContext";
	private static final YFCStatisticsContextFactory instance = new YFCStatisticsContextFactory();
	private static final long BATCH_MILLIS = 500;
	private final List<IStatisticObject> pending = new ArrayList<>();
	private String consumerNames;
	private List<PLTStatisticsConsumer> consumers = Collections.emptyList();

	public static YFCStatisticsContextFactory getInstance() {
		return instance;
	}

	/**
	 * The current thread's context, named after the thread. A new one is made on the first call and
	 * after notifyCollector has cleared the thread's entry.
	 */
	public static YFCStatisticsContext getContext() {
		YFCThreadLocalRegistry registry = YFCThreadLocalRegistry.getInstance();
		YFCStatisticsContext ctx = (YFCStatisticsContext) registry.get(CONTEXT_KEY);
		if (ctx == null) {
			ctx = new YFCStatisticsContext(Thread.currentThread().getName(), CONTEXT_KEY, null);
			registry.put(CONTEXT_KEY, ctx);
		}
		return ctx;
	}

	public void collectStatistic(IStatisticObject obj) {
		synchronized (pending) {
			pending.add(obj);
			// The first of a batch starts its delivery.
			if (pending.size() == 1) {
				new Thread(this::deliverBatch, "YFCStatisticsConsumers").start();
			}
		}
	}

	private void deliverBatch() {
		try {
			Thread.sleep(BATCH_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		List<IStatisticObject> batch;
		synchronized (pending) {
			batch = new ArrayList<>(pending);
			pending.clear();
		}
		for (PLTStatisticsConsumer consumer : getConsumers()) {
			consumer.consumeStatistics(batch);
		}
	}

	/** The consumers, made anew when the setting has changed. */
	private synchronized List<PLTStatisticsConsumer> getConsumers() {
		String names = Manager.getProperty("yfs", "statistics.consumers");
		if (!YFCCommon.equals(names, consumerNames)) {
			List<PLTStatisticsConsumer> list = new ArrayList<>();
			for (String name : YFCCommon.isVoid(names) ? new String[0] : names.split(",")) {
				try {
					list.add((PLTStatisticsConsumer) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException | ClassCastException e) {
					cat.error("Cannot make statistics consumer " + name, e);
				}
			}
			consumers = list;
			consumerNames = names;
		}
		return consumers;
	}
}

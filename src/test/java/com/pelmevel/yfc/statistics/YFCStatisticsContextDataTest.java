/*
 * Exercises statistics contexts end to end. Figures added to a context are aggregated per name
 * into sum, count, minimum, maximum and average. notifyCollector hands them to a collector and
 * empties the context. When export is on, each figure also becomes a record delivered to the
 * consumers listed in a system property. The static block sets those properties and attaches a
 * logging handler to the monitoring consumer's logger so its event attributes can be inspected,
 * while Recorder's queue captures what the other consumer receives. Export and both capture stores
 * are reset after every test. awaitRecords waits with a timeout because records can arrive after
 * notifyCollector has returned.
 */
package com.pelmevel.yfc.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.statistics.YFCStatisticsContextData.YFCStatisticsObject;
import com.pelmevel.yfc.statistics.interfaces.IStatisticObject;
import com.pelmevel.yfc.statistics.interfaces.PLTStatisticsConsumer;

class YFCStatisticsContextDataTest {

	/** A consumer named in the settings, next to the monitoring consumer. */
	public static class Recorder implements PLTStatisticsConsumer {
		/**
		 * Static and blocking, so records produced on another thread can be awaited with a
		 * timeout.
		 */
		static final LinkedBlockingQueue<IStatisticObject> received = new LinkedBlockingQueue<>();

		public void consumeStatistics(Collection<IStatisticObject> stats) {
			received.addAll(stats);
		}
	}

	/**
	 * The monitoring consumer's java.util.logging logger, looked up by its class name, so the
	 * handler below sees the messages that consumer logs.
	 */
	private static final Logger monitoringLog = Logger.getLogger(NewRelicStatisticsConsumer.class.getName());
	/** The monitoring events' attribute maps, by statName, as the consumer logs them. */
	private static final Map<String, Map<String, String>> events = new HashMap<>();

	static {
		// Set in the class initializer so they are in place before the first test touches the
		// statistics classes. Both consumers are listed, separated by a comma.
		System.setProperty("yfs.statistics.consumers", NewRelicStatisticsConsumer.class.getName() + "," + Recorder.class.getName());
		System.setProperty("yfs.nr.stat.monitoring", "Y");
		System.setProperty("yfs.server.id", "agent1");
		System.setProperty("yfs.server.name", "server1");
		monitoringLog.addHandler(new Handler() {
			public void publish(LogRecord record) {
				String msg = record.getMessage();
				// Only messages of the form attributes: {k=v, ...} are parsed. Thirteen is the
				// length of the prefix "attributes: {", and the closing brace is dropped, so
				// "attributes: {statName=Orders, counter=Orders}" yields statName=Orders and
				// counter=Orders.
				if (msg.startsWith("attributes: {")) {
					Map<String, String> attributes = new HashMap<>();
					for (String pair : msg.substring(13, msg.length() - 1).split(", ")) {
						// Splits at the first equals sign, so a value may itself contain one.
						attributes.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
					// Publishing may happen on a thread other than the test's, so puts are
					// serialised on the map.
					synchronized (events) {
						// Keyed by statName, so a later event with the same name replaces an
						// earlier one; of the three ResponseTime events, only the last is kept.
						events.put(attributes.get("statName"), attributes);
					}
				}
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	@AfterEach
	void exportOff() {
		// Export is a global switch. Turning it off and clearing both stores keeps one test's
		// records out of the next test.
		YFCStatisticsContextData.setExportStatEnabled(false);
		Recorder.received.clear();
		events.clear();
	}

	private static List<IStatisticObject> awaitRecords(int count) throws InterruptedException {
		List<IStatisticObject> records = new ArrayList<>();
		while (records.size() < count) {
			// Waits at most five seconds for each record; on a timeout the failure reports how
			// many of the expected records did arrive.
			IStatisticObject record = Recorder.received.poll(5, TimeUnit.SECONDS);
			assertTrue(record != null, "only " + records.size() + " of " + count + " records arrived");
			records.add(record);
		}
		return records;
	}

	/**
	 * The map is keyed by YFCStatisticsObject, so finding a name means scanning the keys. Returns
	 * null when no key has that name.
	 */
	private static YFCStatisticsObject key(YFCStatisticsContextData ctx, String name) {
		for (YFCStatisticsObject key : ctx.getStatisticsMap().keySet()) {
			if (key.getName().equals(name)) {
				return key;
			}
		}
		return null;
	}

	@Test
	void threadContextAggregatesAndNotifyReachesCollectorAndConsumers() throws Exception {
		YFCStatisticsContextData.setExportStatEnabled(true);
		YFCStatisticsContext ctx = YFCStatisticsContextFactory.getContext();
		// The context for the current thread takes the thread's name.
		assertEquals(Thread.currentThread().getName(), ctx.getContextName());
		ctx.setServiceName("CocDataExtractAgent");
		ctx.setType("AGENT");
		List<double[]> collected = new ArrayList<>();
		ctx.setStatisticsCollector(data -> {
			YFCStatisticsObject inv = key(data, "Invocations");
			collected.add(new double[] { data.getStatistic(inv), data.getStatCount(inv), data.getStatMinimum(inv),
					data.getStatMaximum(inv), data.getStatAverage(inv), data.getStatistic(key(data, "Orders")) });
		});
		// Three figures under one name give sum 300, count 3, minimum 80, maximum 120 and average
		// 300 / 3 = 100, which the collector's array captures in that order.
		ctx.addToStatistic("Invocations", 120);
		ctx.addToStatistic("Invocations", 80);
		ctx.addToStatistic("Invocations", 100);
		ctx.addToStatistic("Orders", 3);
		ctx.notifyCollector();

		assertEquals(1, collected.size());
		assertEquals("[300.0, 3.0, 80.0, 120.0, 100.0, 3.0]", java.util.Arrays.toString(collected.get(0)));
		// After the collector has run the map is empty, and the factory then hands this thread a
		// new context.
		assertTrue(ctx.getStatisticsMap().isEmpty());
		assertNotSame(ctx, YFCStatisticsContextFactory.getContext());

		List<IStatisticObject> records = awaitRecords(4);
		// One record per added figure, in the order added. The Invocations figures are exported
		// under the name ResponseTime, and the second record carries the 80.
		assertEquals(List.of("ResponseTime", "ResponseTime", "ResponseTime", "Orders"), records.stream().map(IStatisticObject::getStatName).toList());
		assertEquals(80.0, records.get(1).getStatValue());
		assertEquals("agent1", records.get(3).getServerId());
		assertEquals("server1", records.get(3).getServerName());

		// the monitoring consumer tags ResponseTime as a timer, every other name as a counter, and
		// sends the JVM's figures after the batch
		assertEquals("ResponseTime", events.get("ResponseTime").get("timer"));
		// A timer event names the stat under timer and carries no counter key.
		assertFalse(events.get("ResponseTime").containsKey("counter"));
		assertEquals("Orders", events.get("Orders").get("counter"));
		assertEquals(Thread.currentThread().getName(), events.get("Orders").get("contextName"));
		// The JVM figures are checked only for plausibility, since their exact values vary from
		// run to run.
		assertTrue(Double.parseDouble(events.get("ThreadCount").get("statValue")) >= 1);
		assertTrue(Double.parseDouble(events.get("HeapUsedMB").get("statValue")) > 0);
	}

	@Test
	void monitoringEventLeavesOutContextNameEqualToServiceName() throws Exception {
		YFCStatisticsContextData.setExportStatEnabled(true);
		// A context built directly from a name, a key and a type instead of from the thread
		// factory.
		YFCStatisticsContext api = new YFCStatisticsContext("ApiThread", "ApiKey", "API");
		api.setServiceName("getOrderList");
		api.addToStatistic("Invocations", 15);
		api.notifyCollector();

		IStatisticObject record = awaitRecords(1).get(0);
		assertEquals("getOrderList", record.getContextName());
		assertEquals("getOrderList", events.get("ResponseTime").get("serviceName"));
		// The record takes its context name from the service name, and the monitoring event leaves
		// out contextName when it equals serviceName.
		assertFalse(events.get("ResponseTime").containsKey("contextName"));
	}

	@Test
	void addStatisticsMergesFiguresOfTheSameName() {
		YFCStatisticsContext target = new YFCStatisticsContext("target", "targetKey", null);
		target.addToStatistic("Orders", 5);
		// A zero still counts as a figure and sets the minimum.
		target.addToStatistic("Orders", 0);
		YFCStatisticsContext other = new YFCStatisticsContext("other", "otherKey", null);
		other.addToStatistic("Orders", 3);
		other.addToStatistic("Orders", 9);
		other.addToStatistic("Lines", 7);

		// Merging adds up sums and counts and combines minimum and maximum. Orders becomes 5 + 0 +
		// 3 + 9 = 17 over 4 figures, with minimum 0, maximum 9 and average 17 / 4 = 4.25. Lines is
		// new to the target and is copied in.
		target.addStatistics(other.getStatisticsMap());

		YFCStatisticsObject orders = key(target, "Orders");
		assertEquals(17.0, target.getStatistic(orders));
		assertEquals(4.0, target.getStatCount(orders));
		assertEquals(0.0, target.getStatMinimum(orders));
		assertEquals(9.0, target.getStatMaximum(orders));
		assertEquals(4.25, target.getStatAverage(orders));
		assertEquals(7.0, target.getStatistic(key(target, "Lines")));
		assertEquals(2, target.getStatisticsMap().size());
	}

	@Test
	void mapFormOnlyExportsAndOnlyWhenExportIsOn() throws Exception {
		YFCStatisticsContext ctx = new YFCStatisticsContext("mapForm", "mapKey", null);
		// Export is still off here, so this figure must never become a record, as the final empty
		// poll confirms.
		ctx.addToStatistic(Map.of("Lines", 4.0));
		ctx.notifyCollector();

		YFCStatisticsContextData.setExportStatEnabled(true);
		ctx.addToStatistic(Map.of("Orders", 2.0));
		// Even with export on, the map form adds nothing to the context's own figures.
		assertTrue(ctx.getStatisticsMap().isEmpty());
		ctx.notifyCollector();

		IStatisticObject record = awaitRecords(1).get(0);
		assertEquals("Orders", record.getStatName());
		assertEquals(2.0, record.getStatValue());
		assertNull(Recorder.received.poll(1, TimeUnit.SECONDS));
	}

	@Test
	void recordsAreDroppedWhileServerIdIsUnknown() throws Exception {
		YFCStatisticsContextData.setExportStatEnabled(true);
		YFCStatisticsContext ctx = new YFCStatisticsContext("early", "earlyKey", null);
		// With no server id the next figure is dropped rather than queued. The finally block
		// restores the id so later figures and tests see agent1.
		System.clearProperty("yfs.server.id");
		try {
			ctx.addToStatistic("Orders", 1);
		} finally {
			System.setProperty("yfs.server.id", "agent1");
		}
		ctx.addToStatistic("Orders", 2);
		ctx.notifyCollector();

		// Only the figure added after the server id was restored is delivered, and nothing else
		// follows within a second.
		assertEquals(2.0, awaitRecords(1).get(0).getStatValue());
		assertNull(Recorder.received.poll(1, TimeUnit.SECONDS));
	}
}

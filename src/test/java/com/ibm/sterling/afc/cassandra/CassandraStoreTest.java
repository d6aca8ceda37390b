/*
 * Runs CassandraStore against a live node through a TableAccessor for YFS_Order_Line. The tests
 * cover inserts, selects by key and by WhereClause, updates, deletes, TTL and write timestamps,
 * statements queued around a YCPContext commit, atomic batches, the date and time codecs, and SSL
 * settings read when the store's classes load. JUnit makes a new instance per test, so each test
 * writes under its own random order key and shares the table without clearing it.
 */
package com.ibm.sterling.afc.cassandra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.LocalDate;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.TypeCodec;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.ibm.sterling.afc.cassandra.codecs.YDateCodec;
import com.ibm.sterling.afc.cassandra.codecs.YTimeCodec;
import com.ibm.sterling.afc.cassandra.errorhandling.ExecutionPolicy;
import com.ibm.sterling.afc.cassandra.errorhandling.IExceptionHandler;
import com.ibm.sterling.afc.cassandra.options.Options;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.dbi.YFS_Order_Line;

/** The store against the Cassandra node of scripts/cassandra/cassandra.sh (table afc.order_line). */
public class CassandraStoreTest {

	private final TableAccessor<YFS_Order_Line> lines = CassandraStore.access(YFS_Order_Line.class);
	private final YCPContext ctx = new YCPContext("test", "CassandraStoreTest");
	private final String order = "T-" + UUID.randomUUID();

	private static YFS_Order_Line line(String order, long lineNo) {
		YFS_Order_Line line = YFS_Order_Line.newInstance();
		line.setAttrForXMLName("OrderHeaderKey", order);
		line.setAttrForXMLName("PrimeLineNo", lineNo);
		line.setAttrForXMLName("ItemID", "ITEM-" + lineNo);
		line.setAttrForXMLName("OrderedQty", 1.5 * lineNo);
		return line;
	}

	/**
	 * Tests read right after inserting, relying on execNow having written the line when saveNoTran
	 * returns.
	 */
	private void insert(long... lineNos) {
		for (long lineNo : lineNos) {
			lines.saveNoTran(ctx, line(order, lineNo), Options.forSaveNew().execNow());
		}
	}

	/**
	 * With no attribute names the whole bean is read; the key is the full primary key, order plus
	 * line number.
	 */
	private YFS_Order_Line byKey(long lineNo, String... attributeNames) {
		Map<String, Object> key = new HashMap<>();
		key.put("OrderHeaderKey", order);
		key.put("PrimeLineNo", lineNo);
		return lines.selectWithKey(ctx, key, attributeNames);
	}

	/** Waits for a line written asynchronously. */
	private YFS_Order_Line awaitLine(long lineNo) throws InterruptedException {
		// At most 100 polls, 100 ms apart, about ten seconds; if the line never shows, the last
		// read returns null and the caller's assertion fails.
		for (int i = 0; i < 100 && byKey(lineNo) == null; i++) {
			Thread.sleep(100);
		}
		return byKey(lineNo);
	}

	private WhereClause<YFS_Order_Line> where() {
		// Where clauses name columns such as order_header_key, while byKey uses XML names such as
		// OrderHeaderKey.
		return new WhereClause<>(lines).andEquals("order_header_key", order);
	}

	private static List<Long> lineNos(Iterable<YFS_Order_Line> found) {
		List<Long> lineNos = new ArrayList<>();
		for (YFS_Order_Line line : found) {
			lineNos.add((Long) line.getAttrForXMLName("PrimeLineNo"));
		}
		return lineNos;
	}

	private Row writeInfo(long lineNo) {
		// TTL is remaining seconds and WRITETIME microseconds since the epoch, read with getInt
		// from column 0 and getLong from column 1.
		return CassandraStore.getSession(ctx).execute("SELECT TTL(item_id), WRITETIME(item_id) FROM afc.order_line"
				+ " WHERE order_header_key = ? AND prime_line_no = ?", order, lineNo).one();
	}

	@Test
	void insertsAndSelectsByKey() {
		insert(1);
		YFS_Order_Line read = byKey(1);
		assertEquals("ITEM-1", read.getAttrForXMLName("ItemID"));
		assertEquals(1.5, read.getAttrForXMLName("OrderedQty"));
		// line() never sets Createts, so a timestamp here shows the insert hook filled it.
		assertInstanceOf(YTimestamp.class, read.getAttrForXMLName("Createts"), "beforeInsert ran");
		assertNull(read.getAttrForXMLName("Lockid"));
		assertNull(read.getChangedAttributes());

		YFS_Order_Line part = byKey(1, "ItemID");
		assertEquals("ITEM-1", part.getAttrForXMLName("ItemID"));
		assertNull(part.getAttrForXMLName("OrderedQty"));
		assertNull(byKey(2));
		Map<String, Object> notTheWholeKey = Collections.singletonMap("OrderHeaderKey", order);
		// Half a primary key does not name a single row, and the accessor throws instead of
		// selecting.
		assertThrows(UnsupportedOperationException.class, () -> lines.selectWithKey(ctx, notTheWholeKey));
	}

	@Test
	void updatesChangedAttributesOnlyAndRefusesAKeyChange() {
		insert(1);
		YFS_Order_Line change = YFS_Order_Line.newInstance();
		change.setAttrForXMLName("OrderHeaderKey", order);
		change.setAttrForXMLName("PrimeLineNo", 1L);
		// reset clears the changed state so that only OrderedQty counts as changed; the update
		// then leaves ItemID at ITEM-1.
		change.reset();
		change.setAttrForXMLName("OrderedQty", 9.0);
		lines.saveNoTran(ctx, change, Options.forSaveUpdated().execNow());
		YFS_Order_Line read = byKey(1);
		assertEquals(9.0, read.getAttrForXMLName("OrderedQty"));
		assertEquals("ITEM-1", read.getAttrForXMLName("ItemID"));

		// Cassandra cannot change primary key columns in an update, so saving a bean with a new
		// line number throws.
		read.setAttrForXMLName("PrimeLineNo", 2L);
		assertThrows(UnsupportedOperationException.class, () -> lines.saveNoTran(ctx, read, Options.forSaveUpdated().execNow()));
	}

	@Test
	void deletesByBeanAndByWhereClause() {
		insert(1, 2, 3, 4);
		lines.deleteNoTran(ctx, byKey(1), Options.forDelete().execNow());
		assertEquals(Arrays.asList(2L, 3L, 4L), lineNos(lines.selectWithWhere(ctx, where())));
		lines.deleteNoTran(ctx, where().andGreaterThanEqual("prime_line_no", 3L), Options.forDelete().execNow());
		assertEquals(Arrays.asList(2L), lineNos(lines.selectWithWhere(ctx, where())));
	}

	@Test
	void selectsByRangeAndInClausesLimitedAndLazily() {
		insert(1, 2, 3, 4, 5);
		lines.saveNoTran(ctx, line(order + "-2", 7), Options.forSaveNew().execNow());

		// the most restrictive bound of each side counts
		WhereClause<YFS_Order_Line> range = where().andGreaterThan("prime_line_no", 1L).andGreaterThanEqual("prime_line_no", 2L)
				.andLessThan("prime_line_no", 5L).andLessThanEqual("prime_line_no", 4L);
		assertEquals(Arrays.asList(2L, 3L, 4L), lineNos(lines.selectWithWhere(ctx, range)));
		assertEquals(Arrays.asList(1L, 3L), lineNos(lines.selectWithWhere(ctx, where().andIn("prime_line_no", 1L, 3L))));
		WhereClause<YFS_Order_Line> orders = new WhereClause<>(lines).andIn("order_header_key", order, order + "-2")
				.andGreaterThan("prime_line_no", 4L);
		List<Long> found = lineNos(lines.selectWithWhere(ctx, orders));
		Collections.sort(found);
		assertEquals(Arrays.asList(5L, 7L), found);

		assertEquals(Arrays.asList(1L, 2L, 3L), lineNos(lines.selectWithWhere(ctx, where(), 3)));
		// A fetch size of 2 reads the five lines over three pages, and all five still come back.
		assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), lineNos(lines.selectWithWhere(ctx, where(), Options.forSelect().withFetchSize(2))));
	}

	@Test
	void writesWithTtlAndTimestampAndReportsAsyncFailures() throws Exception {
		lines.saveNoTran(ctx, line(order, 1), Options.forSaveNew().usingTTL(600).execNow());
		int ttl = writeInfo(1).getInt(0);
		// The bound allows up to 100 seconds between write and read.
		assertTrue(ttl > 500 && ttl <= 600, "ttl " + ttl);

		YTimestamp past = YTimestamp.newTimestamp(System.currentTimeMillis() - 60000);
		lines.saveNoTran(ctx, line(order, 2), Options.forSaveNew().usingTimestamp(past).execNow());
		// WRITETIME is in microseconds, so the millisecond timestamp is multiplied by 1000.
		assertEquals(past.getTime() * 1000, writeInfo(2).getLong(1));
		// a delete stamped before the write leaves the line, one stamped after it removes it
		YTimestamp before = YTimestamp.newTimestamp(past.getTime() - 1000);
		lines.deleteNoTran(ctx, byKey(2), Options.forDelete().usingTimestamp(before).execNow());
		assertNotNull(byKey(2));
		YTimestamp later = YTimestamp.newTimestamp(System.currentTimeMillis() + 1000);
		lines.deleteNoTran(ctx, byKey(1), Options.forDelete().usingTimestamp(later).execNow());
		assertNull(byKey(1));

		CompletableFuture<Throwable> failure = new CompletableFuture<>();
		IExceptionHandler handler = new IExceptionHandler() {
			public void handleException(Session session, Statement stmt, Throwable t) {
				failure.complete(t);
			}

			public ExecutionPolicy getExecutionPolicy() {
				return ExecutionPolicy.PLT_EXECUTORS;
			}
		};
		// Cassandra rejects a negative TTL; with execAsync the error reaches the handler instead
		// of the caller, and the test waits up to 30 seconds for it.
		lines.saveNoTran(ctx, line(order, 3), Options.forSaveNew().usingTTL(-1).execAsync(handler));
		assertInstanceOf(InvalidQueryException.class, failure.get(30, TimeUnit.SECONDS));
	}

	@Test
	void runsStatementsQueuedBeforeAndAfterCommitAndDropsThemWhenTheCommitFails() throws Exception {
		lines.saveNoTran(ctx, line(order, 1), Options.forSaveNew().execBeforeCommit());
		lines.saveNoTran(ctx, line(order, 2), Options.forSaveNew().execAfterCommit());
		assertNull(byKey(1));
		assertNull(byKey(2));
		ctx.commit();
		assertNotNull(byKey(1));
		assertNotNull(awaitLine(2));

		lines.saveNoTran(ctx, line(order, 3), Options.forSaveNew().usingTTL(-1).execBeforeCommit());
		lines.saveNoTran(ctx, line(order, 4), Options.forSaveNew().execAfterCommit());
		assertThrows(InvalidQueryException.class, ctx::commit);
		ctx.commit();
		Thread.sleep(500);
		assertNull(byKey(4));
	}

	@Test
	void runsAtomicBatchesOnCommitAndManually() throws Exception {
		CassandraStore.defineAtomicBatch(ctx, "onCommit", Options.forBatch().execBeforeCommit());
		lines.saveNoTran(ctx, line(order, 1), Options.forSaveNew().usingAtomicBatch("onCommit"));
		lines.saveNoTran(ctx, line(order, 2), Options.forSaveNew().usingAtomicBatch("onCommit"));
		assertNull(byKey(1));
		// A batch tied to commit cannot be run by hand, nor can a batch of the same name be
		// defined again.
		assertThrows(RuntimeException.class, () -> CassandraStore.executeAtomicBatch(ctx, "onCommit"));
		assertThrows(RuntimeException.class, () -> CassandraStore.defineAtomicBatch(ctx, "onCommit", Options.forBatch()));
		ctx.commit();
		assertEquals(Arrays.asList(1L, 2L), lineNos(lines.selectWithWhere(ctx, where())));

		CassandraStore.defineAtomicBatch(ctx, "manual", Options.forBatch().execManually());
		YFS_Order_Line first = byKey(1);
		first.setAttrForXMLName("ItemID", "CHANGED");
		lines.saveNoTran(ctx, first, Options.forSaveUpdated().usingAtomicBatch("manual"));
		lines.deleteNoTran(ctx, byKey(2), Options.forDelete().usingAtomicBatch("manual"));
		assertNotNull(byKey(2));
		CassandraStore.executeAtomicBatch(ctx, "manual");
		assertEquals("CHANGED", byKey(1).getAttrForXMLName("ItemID"));
		assertNull(byKey(2));
		assertThrows(RuntimeException.class, () -> CassandraStore.executeAtomicBatch(ctx, "unknown"));
		ctx.rollback();
	}

	/** A DBI class whose table the Cassandra schema does not map. */
	public static class Unmapped extends YFCEntity<Unmapped> {
		public static Unmapped newInstance() {
			return new Unmapped();
		}

		public static String getTableCode() {
			return "YFS_ITEM";
		}
	}

	@Test
	void refusesAnEntityClassTheSchemaDoesNotMap() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> CassandraStore.access(Unmapped.class));
		// access reports the unknown table as the cause of a RuntimeException, not by throwing
		// UnknownEntityException itself.
		assertInstanceOf(UnknownEntityException.class, e.getCause());
	}

	@Test
	void datesAndTimesKeepTheirDayAndTimeOfDayInTheirColumns() {
		TimeZone zone = TimeZone.getDefault();
		// Tokyo is nine hours ahead of UTC, so a codec converting through the default time zone
		// would shift the day or hour and fail the checks.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		try {
			ProtocolVersion v = ProtocolVersion.V4;
			YDateCodec dates = new YDateCodec();
			YDate read = dates.deserialize(TypeCodec.date().serialize(LocalDate.fromYearMonthDay(2024, 5, 2), v), v);
			assertEquals(LocalDate.fromYearMonthDay(2024, 5, 2), TypeCodec.date().deserialize(dates.serialize(read, v), v));
			YTimeCodec times = new YTimeCodec();
			ByteBuffer column = times.serialize(YTime.getYTime("10:30:00"), v);
			// Cassandra's time column counts nanoseconds since midnight: 10:30 is 37800 seconds,
			// 37_800_000_000_000 ns.
			assertEquals(37_800_000_000_000L, TypeCodec.time().deserialize(column, v));
			assertEquals("10:30:00", times.deserialize(column, v).getString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The store's classes loaded anew, so that they read the settings again. */
	private static Class<?> loadAnew(Class<?> type) throws Exception {
		// Classes of the store's package are defined here from the parent's class files and
		// everything else is delegated. Each loadAnew therefore reruns their static setup with the
		// current system properties, while shared types such as Cluster.Initializer stay the
		// parent's, so the cast below holds.
		ClassLoader parent = CassandraStoreTest.class.getClassLoader();
		return new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.ibm.sterling.afc.cassandra.")) {
					return super.loadClass(name, resolve);
				}
				// Locking per class name and checking findLoadedClass keep this loader from
				// defining one class twice, which would throw LinkageError.
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded != null) {
						return loaded;
					}
					try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
						byte[] bytes = in.readAllBytes();
						return defineClass(name, bytes, 0, bytes.length);
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
			}
		}.loadClass(type.getName());
	}

	@Test
	void usesSslWhenEnabledWithPasswordsAndNeedsCiphersOnlyThen() throws Exception {
		Map<String, String> ssl = Map.of("afccassandra.password.authenticate", "true", "afccassandra.sslenabled", "true",
				"afccassandra.disabletruststore", "true", "afccassandra.disablekeystore", "true");
		// Set before loadAnew, because the fresh classes read them while they initialise.
		ssl.forEach(System::setProperty);
		try {
			// Called reflectively because the freshly loaded class is not the CassandraInitializer
			// this test was compiled against.
			Cluster.Initializer init = (Cluster.Initializer) loadAnew(CassandraInitializer.class).getMethod("getInstance").invoke(null);
			assertNotNull(init.getConfiguration().getProtocolOptions().getSSLOptions());
		} finally {
			ssl.keySet().forEach(System::clearProperty);
		}
		System.setProperty("afccassandra.ciphers", "");
		try {
			// With the SSL settings cleared, a blank cipher list does not stop useCassandra from
			// answering true.
			assertEquals(true, loadAnew(CassandraInitializer.class).getMethod("useCassandra").invoke(null));
		} finally {
			System.clearProperty("afccassandra.ciphers");
		}
	}
}

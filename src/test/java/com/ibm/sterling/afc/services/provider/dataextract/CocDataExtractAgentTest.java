/*
 * Runs the extract agent through the cycle its host drives, against the database and an Apache
 * SSHD SFTP server started once for the whole class. startSftp starts the server on a free port,
 * rooted at a temporary directory, and publishes the agent's settings as system properties. Before
 * each test, clean empties the three extract tables and the remote out directory; after each test,
 * close rolls back the context and closes it. Tests seed rows with config and job, call getJobs
 * and executeJob with a commit after each call, then inspect rows, uploaded files and statistics.
 * The system properties are shared by every test, so a test that changes one puts it back.
 */
package com.ibm.sterling.afc.services.provider.dataextract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextData.YFCStatisticsObject;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;
import com.pelmevel.yfc.util.YFCException;

/**
 * The agent as its host runs it (getJobs, a commit, executeJob and a commit for each message), against
 * PostgreSQL and an SFTP server in this JVM. The header rows extracted are the seed orders of January
 * 2024: the newest-data margin is set so that windows end on 2024-01-13.
 */
class CocDataExtractAgentTest {

	/**
	 * Lower bound of every extract window: NEXT_STARTTS of most seeded configs, and the start of
	 * the expected-rows query and of the file names.
	 */
	private static final LocalDateTime SEED_START = LocalDateTime.of(2024, 1, 1, 0, 0);
	/**
	 * Paired by index with the values array in startSftp, so both must keep the same order;
	 * stopSftp clears each name.
	 */
	private static final String[] SETTINGS = { "yfs.coc.dataextract.sftp.server", "yfs.coc.dataextract.sftp.port",
			"yfs.coc.dataextract.sftp.user", "yfs.coc.dataextract.sftp.password", "yfs.coc.dataextract.sftp.remotedir",
			"yfs.coc.dataextract.fetch.maxhoursold", "yfs.coc.dataextract.maxWaitCompletionMins",
			"yfs.agent.CocDataExtractAgent.threads", "yfs.coc.dataextract.memoryKB" };

	/**
	 * Static, so one server and one directory tree serve all tests; root becomes the SFTP home, so
	 * the remote dir "out" is the local path out.
	 */
	private static SshServer sftp;
	private static Path root;
	private static Path out;
	/**
	 * JUnit Jupiter makes a new instance for each test method by default, so each test starts with
	 * a fresh agent.
	 */
	private final CocDataExtractAgent agent = new CocDataExtractAgent();
	private YCPContext ctx;

	@BeforeAll
	static void startSftp() throws Exception {
		root = Files.createTempDirectory("cde-sftp");
		out = root.resolve("out");
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("localhost");
		// Port 0 lets the OS choose a free port; getPort reads the actual one back when the
		// settings are built.
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Only the user and password written into the settings log in, so a wrong value in those
		// settings fails authentication.
		sftp.setPasswordAuthenticator((user, password, session) -> "cde".equals(user) && "secret".equals(password));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sftp.start();
		// The newest-data margin in hours is the time from the fixed window end to now. toHours
		// truncates, so now minus the margin lands on that end or up to an hour after it, which is
		// still the same day as the later assertions expect.
		String hours = String.valueOf(Duration.between(LocalDateTime.of(2024, 1, 13, 0, 0), LocalDateTime.now()).toHours());
		// The maximum wait is 1 minute, there are 2 threads and the memory budget is 1 KB, so 12
		// header rows are split into several jobs.
		String[] values = { "localhost", String.valueOf(sftp.getPort()), "cde", "secret", "out", hours, "1", "2", "1" };
		for (int i = 0; i < SETTINGS.length; i++) {
			System.setProperty(SETTINGS[i], values[i]);
		}
	}

	@AfterAll
	static void stopSftp() throws Exception {
		// Clears the settings so later test classes in the same JVM do not inherit them.
		for (String name : SETTINGS) {
			System.clearProperty(name);
		}
		sftp.stop();
	}

	@BeforeEach
	void clean() throws Exception {
		// A fresh context per test; the deletes are committed so that the rows seeded afterwards
		// are the only ones the agent sees.
		ctx = new YCPContext("test", "test");
		// Job and column rows carry a config key, so they are removed before the config rows they
		// point to.
		sql("DELETE FROM YFS_DATA_EXTRACT_JOB");
		sql("DELETE FROM YFS_DATA_EXTRACT_COLUMN");
		sql("DELETE FROM YFS_DATA_EXTRACT_CONFIG");
		ctx.commit();
		// out may be missing if an earlier test deleted it and stopped early; Files.list is not
		// recursive, so only plain files are expected here.
		if (Files.exists(out)) {
			try (Stream<Path> files = Files.list(out)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					Files.delete(file);
				}
			}
		}
		// Recreated so every test starts with an empty, existing remote directory.
		Files.createDirectories(out);
	}

	@AfterEach
	void close() throws Exception {
		// Rolls back whatever a failed assertion left uncommitted before the connection is
		// released.
		ctx.rollback();
		ctx.close();
	}

	@Test
	void cycleSendsFilesDoneFileJobRowsAndMovesConfigsOn() throws Exception {
		// HDR extracts three columns from the seed start. LIN starts at the window end, so it has
		// no rows to send but must still move on to its next run.
		config("HDR", "YFS_ORDER_HEADER", "-1", null, SEED_START, "ORDER_NO", "TOTAL_AMOUNT", "MODIFYTS");
		config("LIN", "YFS_ORDER_LINE", "-1", null, LocalDateTime.of(2024, 1, 13, 0, 0));
		// The statistics are process-wide, so the test measures the difference rather than an
		// absolute count.
		double recordsBefore = statistic("CdeTotalRecordsExtracted");
		assertEquals(0, pending());

		List<Document> messages = agent.getJobs(ctx, criteria(), null);
		ctx.commit();
		// 12 header rows of 85 bytes at most, in 1 KB shared by 2 threads: 2 jobs, then the last and final messages.
		assertEquals(List.of("DataExtractJob", "DataExtractJob", "DataExtractLastJob", "DataExtractFinalJob"), tags(messages));
		// RUNNING_STATUS holds the number of data jobs issued for HDR, which matches the two
		// pending jobs that follow.
		assertEquals("2", value("SELECT RUNNING_STATUS FROM YFS_DATA_EXTRACT_CONFIG WHERE DATA_EXTRACT_CONFIG_KEY = 'HDR'"));
		assertEquals(2, pending());
		// Running one data job and committing it lowers the pending count from 2 to 1.
		agent.executeJob(ctx, messages.get(0));
		ctx.commit();
		assertEquals(1, pending());
		// Runs the second data job, then the last-job message and the final message, in the order
		// getJobs returned them.
		for (Document message : messages.subList(1, 4)) {
			agent.executeJob(ctx, message);
			ctx.commit();
		}
		assertEquals(0, pending());
		// Passing the final message as the previous one ends the cycle, so getJobs returns null.
		assertNull(agent.getJobs(ctx, criteria(), messages.get(3)));

		Timestamp endts = (Timestamp) value("SELECT NEXT_STARTTS FROM YFS_DATA_EXTRACT_CONFIG WHERE DATA_EXTRACT_CONFIG_KEY = 'HDR'");
		// The window part of the file names is the seed start, an underscore, then the window end
		// read back from NEXT_STARTTS and formatted by YTimestamp.
		String window = "2024-01-01T00:00:00.000_" + YTimestamp.newTimestamp(endts.getTime());
		assertTrue(Files.exists(out.resolve("ORDERS__YFS_ORDER_HEADER__" + window + ".DONE")));
		List<String> orderNos = new ArrayList<>();
		try (Stream<Path> files = Files.list(out)) {
			// Zip names are sorted so that their rows, concatenated, can be compared with the
			// query below, which is ordered by MODIFYTS.
			for (Path zip : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".txt.zip")).sorted()::iterator) {
				// Each zip's first entry is a header line of column names, then one pipe-separated
				// row per line; the first field is ORDER_NO.
				String[] lines = unzip(zip).split("\n");
				assertEquals("ORDER_NO|TOTAL_AMOUNT|MODIFYTS", lines[0]);
				for (int i = 1; i < lines.length; i++) {
					orderNos.add(lines[i].split("\\|")[0]);
				}
			}
		}
		List<String> expected = new ArrayList<>();
		// The expected order numbers come from the same half-open window: at or after the seed
		// start, before the window end.
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(
				"SELECT ORDER_NO FROM YFS_ORDER_HEADER WHERE MODIFYTS >= ? AND MODIFYTS < ? ORDER BY MODIFYTS")) {
			ps.setTimestamp(1, Timestamp.valueOf(SEED_START));
			ps.setTimestamp(2, endts);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					expected.add(rs.getString(1));
				}
			}
		}
		assertEquals(12, expected.size());
		assertEquals(expected, orderNos);
		// One concatenated value checks four things at once: both HDR jobs were recorded, the
		// lowest status is SUCCESS, the rows sum to 12, and every job has a positive transfer size
		// and average row length.
		assertEquals("2 SUCCESS 12", value("SELECT COUNT(*) || ' ' || MIN(STATUS) || ' ' || SUM(ROWS_EXTRACTED) FROM YFS_DATA_EXTRACT_JOB"
				+ " WHERE DATA_EXTRACT_CONFIG_KEY = 'HDR' AND FILE_TRANSFER_SIZE > 0 AND AVERAGE_ROW_LENGTH > 0"));
		assertEquals(12.0, statistic("CdeTotalRecordsExtracted") - recordsBefore);

		// Both configs idle, from the same window end on, next run a frequency after this cycle.
		assertEquals(2L, value("SELECT COUNT(*) FROM YFS_DATA_EXTRACT_CONFIG WHERE RUNNING_STATUS = '-1' AND NEXT_STARTTS = '"
				+ endts + "' AND NEXT_RUN > now() AND NEXT_RUN <= now() + interval '1 hour'"));
	}

	@Test
	void runningConfigBlocksLaterCycles() throws Exception {
		// The first getJobs after the agent starts ignores running configs; this one makes sure it has run.
		agent.getJobs(ctx, criteria(), null);
		ctx.commit();
		// RUN has status 3, meaning it is in a run with three jobs; IDLE has status -1 and could
		// start if nothing were running.
		config("RUN", "YFS_ORDER_LINE", "3", null, SEED_START);
		config("IDLE", "YFS_ORDER_HEADER", "-1", null, SEED_START);

		// The running config stops the whole cycle. IDLE keeps status -1 and a null NEXT_RUN, and
		// no job row is written.
		assertNull(agent.getJobs(ctx, criteria(), null));
		ctx.commit();
		assertEquals("-1 null", value("SELECT RUNNING_STATUS || ' ' || COALESCE(NEXT_RUN::text, 'null') FROM YFS_DATA_EXTRACT_CONFIG"
				+ " WHERE DATA_EXTRACT_CONFIG_KEY = 'IDLE'"));
		assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM YFS_DATA_EXTRACT_JOB")).longValue());
	}

	@Test
	void failingSettingsOrSftpServerStopTheCycle() throws Exception {
		config("IDLE", "YFS_ORDER_HEADER", "-1", null, SEED_START);
		// Saved so the finally block restores it even when an assertion fails, because the
		// properties are shared with the other tests.
		String port = System.getProperty("yfs.coc.dataextract.sftp.port");
		try {
			// A port that is not a number makes both getJobs and executeJob fail with CDE100016,
			// and the bad value is carried as an attribute named after the setting.
			System.setProperty("yfs.coc.dataextract.sftp.port", "abc");
			YFCException ex = assertThrows(YFCException.class, () -> agent.getJobs(ctx, criteria(), null));
			assertEquals("CDE100016", ex.getAttribute("ErrorCode"));
			assertEquals("abc", ex.getAttribute("yfs.coc.dataextract.sftp.port"));
			ex = assertThrows(YFCException.class, () -> agent.executeJob(ctx, criteria()));
			assertEquals("CDE100016", ex.getAttribute("ErrorCode"));

			String closedPort;
			// Binding port 0 and closing the socket at once yields a port with nothing listening,
			// so connecting to it fails.
			try (ServerSocket socket = new ServerSocket(0)) {
				closedPort = String.valueOf(socket.getLocalPort());
			}
			System.setProperty("yfs.coc.dataextract.sftp.port", closedPort);
			ex = assertThrows(YFCException.class, () -> agent.getJobs(ctx, criteria(), null));
			// A failed SFTP connection gives CDE100005, with server, port, user and remote
			// directory as attributes.
			assertEquals("CDE100005", ex.getAttribute("ErrorCode"));
			assertEquals("localhost " + closedPort + " cde out", ex.getAttribute("Server") + " " + ex.getAttribute("Port") + " "
					+ ex.getAttribute("Username") + " " + ex.getAttribute("Remotedir"));
		} finally {
			System.setProperty("yfs.coc.dataextract.sftp.port", port);
		}
		// Neither failure changed the config: it is still idle and still has no next run.
		assertEquals("-1 null", value("SELECT RUNNING_STATUS || ' ' || COALESCE(NEXT_RUN::text, 'null') FROM YFS_DATA_EXTRACT_CONFIG"));
	}

	@Test
	void failedJobKeepsTheWindowForTheNextCycle() throws Exception {
		config("HDR", "YFS_ORDER_HEADER", "-1", null, SEED_START, "ORDER_NO");
		List<Document> messages = agent.getJobs(ctx, criteria(), null);
		ctx.commit();
		// Deleting the remote directory makes every upload of this cycle fail.
		Files.delete(out);
		for (Document message : messages) {
			agent.executeJob(ctx, message);
			ctx.commit();
		}
		assertEquals("FAILURE", value("SELECT DISTINCT STATUS FROM YFS_DATA_EXTRACT_JOB"));
		// After the failure the config is idle again, with NEXT_STARTTS still at the seed start
		// and no NEXT_RUN, so the next cycle extracts the same window again.
		assertEquals("-1 2024-01-01 00:00:00 null", value("SELECT RUNNING_STATUS || ' ' || NEXT_STARTTS || ' ' || COALESCE(NEXT_RUN::text, 'null')"
				+ " FROM YFS_DATA_EXTRACT_CONFIG"));

		// With the directory back, the same window succeeds: the DONE file still starts at the
		// seed start and NEXT_STARTTS moves to the window end.
		Files.createDirectories(out);
		messages = agent.getJobs(ctx, criteria(), null);
		ctx.commit();
		for (Document message : messages) {
			agent.executeJob(ctx, message);
			ctx.commit();
		}
		try (Stream<Path> files = Files.list(out)) {
			assertTrue(files.anyMatch(f -> f.getFileName().toString().matches("ORDERS__YFS_ORDER_HEADER__2024-01-01T00:00:00.000_.*\\.DONE")));
		}
		assertTrue(value("SELECT NEXT_STARTTS FROM YFS_DATA_EXTRACT_CONFIG").toString().startsWith("2024-01-13"));
	}

	@Test
	void pendingJobsAreTheRunningConfigsJobsNotYetRecorded() throws Exception {
		// A fixed NEXT_RUN for every config. Jobs one minute later belong to the current run; the
		// job a day earlier belongs to a previous run and is not counted.
		LocalDateTime nextRun = LocalDateTime.of(2026, 1, 1, 0, 0);
		config("A", "YFS_ORDER_HEADER", "3", nextRun, null);
		config("B", "YFS_ORDER_LINE", "2", nextRun, null);
		config("C", "YFS_ORDER_HEADER", "1", nextRun, null);
		// IDLE (-1) and EVAL (0) are not running, so even IDLE's job row adds nothing to the
		// pending count.
		config("IDLE", "YFS_ORDER_HEADER", "-1", nextRun, null);
		config("EVAL", "YFS_ORDER_HEADER", "0", nextRun, null);
		job("A", nextRun.plusMinutes(1));
		job("A", nextRun.minusDays(1));
		job("C", nextRun.plusMinutes(1));
		job("C", nextRun.plusMinutes(1));
		job("IDLE", nextRun.plusMinutes(1));
		ctx.commit();
		// A: 3 less its 1 job of this run; B: 2, none recorded yet; C: never below 0.
		assertEquals(4, pending());
	}

	/**
	 * Passes the root element of the same criteria document the tests give to getJobs.
	 */
	private long pending() {
		return agent.getPendingJobCount(ctx, YFCDocument.getDocumentFor(criteria()).getDocumentElement());
	}

	/**
	 * The one criteria document used for every agent call, including executeJob in the settings
	 * test.
	 */
	private static Document criteria() {
		return YFCDocument.getDocumentFor("<Attributes><Attribute FlowName=\"COC_DATA_EXTRACT\" DataType=\"Text-20\" Name=\"Action\" Value=\"Get\"/></Attributes>")
				.getDocument();
	}

	/**
	 * Root element names are enough to tell the job, last-job and final messages apart.
	 */
	private static List<String> tags(List<Document> messages) {
		List<String> tags = new ArrayList<>();
		for (Document message : messages) {
			tags.add(message.getDocumentElement().getTagName());
		}
		return tags;
	}

	/**
	 * Looks the statistic up by name and returns 0 when it has not been recorded yet, so the first
	 * measured difference is still correct.
	 */
	private static double statistic(String name) {
		YFCStatisticsContext stats = YFCStatisticsContextFactory.getContext();
		for (YFCStatisticsObject stat : stats.getStatisticsMap().keySet()) {
			if (stat.getName().equals(name)) {
				return stats.getStatistic(stat);
			}
		}
		return 0;
	}

	/**
	 * TASK_ID is always ORDERS, which is where the ORDERS__ prefix of the file names comes from.
	 * Each column becomes a row keyed by the config key plus its index, for example HDR0, HDR1,
	 * HDR2. The commit lets the agent see the rows.
	 */
	private void config(String key, String table, String status, LocalDateTime nextRun, LocalDateTime nextStartts, String... columns)
			throws Exception {
		sql("INSERT INTO YFS_DATA_EXTRACT_CONFIG (DATA_EXTRACT_CONFIG_KEY, TASK_ID, TABLE_NAME, RUNNING_STATUS, NEXT_RUN, NEXT_STARTTS)"
				+ " VALUES (?, 'ORDERS', ?, ?, ?, ?)", key, table, status, nextRun == null ? null : Timestamp.valueOf(nextRun),
				nextStartts == null ? null : Timestamp.valueOf(nextStartts));
		for (int i = 0; i < columns.length; i++) {
			sql("INSERT INTO YFS_DATA_EXTRACT_COLUMN VALUES (?, ?, ?)", key + i, key, columns[i]);
		}
		ctx.commit();
	}

	/**
	 * nanoTime gives each job row a distinct key. The row is not committed here; the caller
	 * commits.
	 */
	private void job(String configKey, LocalDateTime runAt) throws Exception {
		sql("INSERT INTO YFS_DATA_EXTRACT_JOB (DATA_EXTRACT_JOB_KEY, DATA_EXTRACT_CONFIG_KEY, RUN_AT, STATUS) VALUES (?, ?, ?, 'SUCCESS')",
				String.valueOf(System.nanoTime()), configKey, Timestamp.valueOf(runAt));
	}

	/**
	 * Binds the parameters by position, starting at 1, and runs the statement as an update;
	 * committing is left to the caller.
	 */
	private void sql(String sql, Object... params) throws Exception {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Returns the first column of the first row as whatever type the driver maps it to, so callers
	 * cast it or compare it with a matching type.
	 */
	private Object value(String sql) throws Exception {
		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getObject(1);
		}
	}

	/**
	 * Reads only the first entry, which is enough because each extract zip is checked as holding
	 * one text file.
	 */
	private static String unzip(Path zip) throws Exception {
		try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
			zin.getNextEntry();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			zin.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}
}

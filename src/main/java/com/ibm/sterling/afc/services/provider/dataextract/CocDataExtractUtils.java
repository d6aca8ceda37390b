package com.ibm.sterling.afc.services.provider.dataextract;

import com.ibm.sterling.shared.afc.services.CocDataExtracConstants;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ColumnDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_ConfigDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Settings, checks, database reads and the SFTP upload of the data extract agent.
 */
public class CocDataExtractUtils implements CocDataExtracConstants
{
	private static YFCLogCategory cat = YFCLogCategory.instance(CocDataExtractUtils.class.getName());

	public static EntityRepository getEntityRepository()
	{
		return YFCEntityRepositoryImpl.getInstance();
	}

	public static void printMemoryUsage()
	{
		Runtime rt = Runtime.getRuntime();
		cat.debug("Memory used (MB)- " + (rt.totalMemory() - rt.freeMemory()) / 1048576
				+ ", total- " + rt.totalMemory() / 1048576 + ", max- " + rt.maxMemory() / 1048576);
	}

	/** Every config row, in a list the caller may change. */
	public static List<YFS_Data_Extract_Config> loadDataExtractConfigFromDB(YCPContext ctx)
	{
		YFS_Data_Extract_ConfigDBHome home = YFS_Data_Extract_ConfigDBHome.getInstance();
		return new ArrayList<YFS_Data_Extract_Config>(home.listWithWhere(ctx, new PLTQueryBuilder(home), Integer.MAX_VALUE));
	}

	public static List<YFS_Data_Extract_Column> getColumnsObjList(YCPContext ctx, String configKey)
	{
		YFS_Data_Extract_ColumnDBHome home = YFS_Data_Extract_ColumnDBHome.getInstance();
		PLTQueryBuilder qry = new PLTQueryBuilder(home);
		qry.appendString(home.getAttribute("DataExtractConfigKey").getColumnName(), "=", configKey);
		return home.listWithWhere(ctx, qry, Integer.MAX_VALUE);
	}

	/** The threads the host runs this agent's jobs on, from the setting yfs.agent.&lt;apiName&gt;.threads (1 when not set). */
	public static int getAgentThreads(YCPContext ctx, String apiName)
	{
		return Manager.getIntProperty("yfs", "agent." + apiName + ".threads", 1);
	}

	/** The memory setting, in KB (64 MB when not set). */
	public static long getMemory()
	{
		return Long.parseLong(Manager.getStringProperty("yfs", PROP_MEMORY_KB, "65536").trim());
	}

	/** The setting yfs.coc.dataextract.fetch.maxhoursold (0 when not set), in minutes. */
	public static int getMaxOldDataMinutes()
	{
		return (int) Math.round(Double.parseDouble(Manager.getStringProperty("yfs", PROP_MAX_HOURS_OLD, "0").trim()) * 60);
	}

	public static String getServer()
	{
		return Manager.getProperty(PROP_SFTP_SERVER);
	}

	public static int getPort()
	{
		return Manager.getIntProperty("yfs", PROP_SFTP_PORT, 22);
	}

	public static String getUsername()
	{
		return Manager.getProperty(PROP_SFTP_USER);
	}

	public static String getRemoteDir()
	{
		return Manager.getProperty(PROP_SFTP_REMOTE_DIR);
	}

	/**
	 * The settings that are missing or not usable, each as "name::value": the SFTP server, user,
	 * remote directory and password or key file, and the numbers.
	 */
	public static Set<String> testCustomProperties()
	{
		Set<String> failures = new LinkedHashSet<String>();
		for (String name : new String[] { PROP_SFTP_SERVER, PROP_SFTP_USER, PROP_SFTP_REMOTE_DIR })
		{
			if (YFCCommon.isVoid(Manager.getProperty(name)))
				failures.add(name + "::");
		}
		String key = Manager.getProperty(PROP_SFTP_PRIVATE_KEY);
		if (YFCCommon.isVoid(key) ? YFCCommon.isVoid(Manager.getProperty(PROP_SFTP_PASSWORD)) : !new File(key).canRead())
			failures.add(PROP_SFTP_PRIVATE_KEY + "::" + (key == null ? "" : key));
		for (String name : new String[] { PROP_SFTP_PORT, PROP_MEMORY_KB, PROP_MAX_HOURS_OLD, PROP_MAX_WAIT_MINS })
		{
			String value = Manager.getProperty(name);
			try
			{
				if (value != null && Double.parseDouble(value) < (PROP_MAX_HOURS_OLD.equals(name) ? 0 : 1))
					failures.add(name + "::" + value);
			}
			catch (NumberFormatException e)
			{
				failures.add(name + "::" + value);
			}
		}
		return failures;
	}

	/** True when a login to the SFTP server succeeds and the remote directory is there. */
	public static boolean testSFTP()
	{
		Session session = null;
		try
		{
			session = openSession();
			openSftp(session);
			return true;
		}
		catch (Exception e)
		{
			cat.error("SFTP check failed for " + getUsername() + "@" + getServer() + ":" + getPort() + getRemoteDir(), e);
			return false;
		}
		finally
		{
			if (session != null)
				session.disconnect();
		}
	}

	/**
	 * True when the database the rows are read from answers on this thread's connection. A failure
	 * is logged with the time since the last good check (sinceMillis).
	 */
	public static boolean testBackupDB(YCPContext ctx, long sinceMillis, long nowMillis)
	{
		try
		{
			Connection conn = getBackupConnection(ctx);
			if (conn.isValid(30))
				return true;
			conn.close();
		}
		catch (SQLException e)
		{
			cat.error(e);
		}
		cat.error("Backup database not available. Last good check " + (nowMillis - sinceMillis) / 60000 + " minutes ago.");
		return false;
	}

	/** This thread's read-only connection to the backup database, kept in the context's BackupPoolByThreadMap. */
	@SuppressWarnings("unchecked")
	static Connection getBackupConnection(YCPContext ctx) throws SQLException
	{
		Map<Object, Connection> pool = (Map<Object, Connection>) ctx.get(BACKUP_POOL_BY_THREAD_MAP);
		Connection conn = pool.get(Thread.currentThread().getId());
		if (conn == null || conn.isClosed())
		{
			conn = DriverManager.getConnection(Manager.getStringProperty("yfs", PROP_BACKUP_DB_URL, Manager.getDBProperty("url")),
					Manager.getStringProperty("yfs", PROP_BACKUP_DB_USER, Manager.getDBProperty("user")),
					Manager.getStringProperty("yfs", PROP_BACKUP_DB_PASSWORD, Manager.getDBProperty("password")));
			conn.setReadOnly(true);
			pool.put(Thread.currentThread().getId(), conn);
		}
		return conn;
	}

	/** The job rows of one run of a config: its key and the run's current time. */
	public static PLTQueryBuilder getQueryForJobsForRun(String configKey, YTimestamp runCurrentTime, YFS_Data_Extract_JobDBHome home)
	{
		PLTQueryBuilder qry = new PLTQueryBuilder(home);
		qry.appendString(home.getAttribute("DataExtractConfigKey").getColumnName(), "=", configKey);
		qry.appendAND();
		qry.appendYTimestamp(home.getAttribute("RunAt").getColumnName(), "=", runCurrentTime);
		return qry;
	}

	/** The number of jobs of one run of a config that have finished, whatever their status. */
	public static int getJobCountForRun(YCPContext ctx, String configKey, YTimestamp runCurrentTime)
	{
		YFS_Data_Extract_JobDBHome home = YFS_Data_Extract_JobDBHome.getInstance();
		return home.countWithWhere(ctx, getQueryForJobsForRun(configKey, runCurrentTime, home));
	}

	/**
	 * Writes the content to a file, zipped as &lt;fileName&gt;.zip when zip is set, and uploads it to the
	 * remote directory. The job, when given, gets the size sent and the time taken in milliseconds.
	 * False when any step fails.
	 */
	public static boolean zipAndFTP(StringBuffer content, String fileName, boolean zip, YFS_Data_Extract_Job job)
	{
		File file = null;
		Session session = null;
		try
		{
			file = File.createTempFile("cde", zip ? ".zip" : ".txt");
			byte[] bytes = content.toString().getBytes(StandardCharsets.UTF_8);
			if (zip)
			{
				try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
				{
					out.putNextEntry(new ZipEntry(fileName));
					out.write(bytes);
					out.closeEntry();
				}
			}
			else
			{
				Files.write(file.toPath(), bytes);
			}
			session = openSession();
			ChannelSftp sftp = openSftp(session);
			long start = System.currentTimeMillis();
			sftp.put(file.getPath(), zip ? fileName + ".zip" : fileName);
			if (job != null)
			{
				job.setFile_Transfer_Time(System.currentTimeMillis() - start);
				job.setFile_Transfer_Size(file.length());
			}
			cat.debug("Sent " + fileName + (zip ? ".zip" : "") + ", " + file.length() + " bytes");
			return true;
		}
		catch (Exception e)
		{
			cat.error("Sending " + fileName + " failed", e);
			return false;
		}
		finally
		{
			if (session != null)
				session.disconnect();
			if (file != null)
				file.delete();
		}
	}

	private static Session openSession() throws Exception
	{
		JSch jsch = new JSch();
		String key = Manager.getProperty(PROP_SFTP_PRIVATE_KEY);
		if (!YFCCommon.isVoid(key))
			jsch.addIdentity(key);
		String knownHosts = Manager.getProperty(PROP_SFTP_KNOWN_HOSTS);
		if (!YFCCommon.isVoid(knownHosts))
			jsch.setKnownHosts(knownHosts);
		Session session = jsch.getSession(getUsername(), getServer(), getPort());
		String password = Manager.getProperty(PROP_SFTP_PASSWORD);
		if (!YFCCommon.isVoid(password))
			session.setPassword(password);
		if (YFCCommon.isVoid(knownHosts))
			session.setConfig("StrictHostKeyChecking", "no");
		session.connect(30000);
		return session;
	}

	/** An SFTP channel of the session, in the remote directory. */
	private static ChannelSftp openSftp(Session session) throws Exception
	{
		ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect(30000);
		sftp.cd(getRemoteDir());
		return sftp;
	}
}

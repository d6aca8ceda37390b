package com.ibm.sterling.afc.services.provider.dataextract;

import com.ibm.sterling.shared.afc.services.CocDataExtracConstants;
import com.pelmevel.shared.dbclasses.YFS_Data_Extract_JobDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Column;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Config;
import com.pelmevel.shared.dbi.YFS_Data_Extract_Job;
import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.util.YCPMultiSchemaHelper;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Splits a config's window into extract jobs and runs one job: the configured columns of the rows
 * whose MODIFYTS lies in the job's window, read from the backup database, sent as a delimited file.
 */
public class CocDataExtractManager implements CocDataExtracConstants
{
	private static YFCLogCategory cat = YFCLogCategory.instance(CocDataExtractManager.class.getName());

	/** The rows of the table changed in a window [?, ?): " FROM table WHERE MODIFYTS >= ? AND MODIFYTS < ?". */
	private static String window(String table)
	{
		return " FROM " + table + " WHERE " + MODIFYTS_COLUMN + " >= ? AND " + MODIFYTS_COLUMN + " < ?";
	}

	/**
	 * The DataExtractJob messages for the window [startts, endts) of the config's table; none when no
	 * row changed in it. Each job holds at most the rows that fit in its thread's share of the memory
	 * (in KB), by the row length the entity definition gives; job windows split the rows in MODIFYTS
	 * order.
	 */
	public static List<Document> loadJobs(YCPContext ctx, EntityRepository er, YFS_Data_Extract_Config dec,
			List<YFS_Data_Extract_Column> columns, YTimestamp currentTime, YTimestamp startts, YTimestamp endts,
			int memory, int threads) throws SQLException
	{
		List<Attribute> attributes = getAttributes(er, dec.getTable_Name(), columns);
		String window = window(dec.getTable_Name());
		List<Document> jobs = new ArrayList<Document>();
		long rows = 0;
		try (PreparedStatement ps = prepare(ctx, "SELECT COUNT(*)" + window, startts, endts); ResultSet rs = ps.executeQuery())
		{
			rs.next();
			rows = rs.getLong(1);
		}
		cat.debug("Rows changed in window- " + rows + ", Table- " + dec.getTable_Name());
		if (rows == 0)
			return jobs;

		// A column without a size (a timestamp, an integer) counts as a timestamp's 23 characters.
		long rowLength = 0;
		for (Attribute attribute : attributes)
			rowLength += (attribute.getSize() > 0 ? attribute.getSize() : 23) + 1;
		long rowsPerJob = Math.max(1, memory * 1024L / Math.max(1, threads) / rowLength);

		// Each job ends at the MODIFYTS of the first row of the next; the last one ends at endts.
		YTimestamp jobStart = startts;
		for (long offset = rowsPerJob; jobStart != endts; offset += rowsPerJob)
		{
			YTimestamp jobEnd = endts;
			if (offset < rows)
			{
				try (PreparedStatement ps = prepare(ctx, "SELECT " + MODIFYTS_COLUMN + window + " ORDER BY "
						+ MODIFYTS_COLUMN + " OFFSET " + offset + " ROWS FETCH FIRST 1 ROWS ONLY", startts, endts);
						ResultSet rs = ps.executeQuery())
				{
					rs.next();
					jobEnd = YTimestamp.newTimestamp(rs.getTimestamp(1).getTime());
				}
				// Rows of equal MODIFYTS stay in one job.
				if (!jobEnd.after(jobStart))
					continue;
			}
			YFCDocument doc = YFCDocument.createDocument("DataExtractJob");
			YFCElement job = doc.getDocumentElement();
			job.setAttribute("ConfigKey", dec.getData_Extract_Config_Key());
			job.setAttribute("TaskId", dec.getTask_Id());
			job.setAttribute("TableName", dec.getTable_Name());
			job.setAttribute("CurrentTime", currentTime);
			job.setAttribute("JobStartts", jobStart);
			job.setAttribute("JobEndts", jobEnd);
			for (Attribute attribute : attributes)
				job.createChild("Column").setAttribute("Name", attribute.getColumnName());
			jobs.add(doc.getDocument());
			jobStart = jobEnd;
		}
		return jobs;
	}

	/**
	 * Extracts the rows of one job to &lt;TaskId&gt;__&lt;TableName&gt;__&lt;JobStartts&gt;_&lt;JobEndts&gt;.txt (a header
	 * line of column names, then one line a row), sends it zipped, and records the job as one
	 * YFS_DATA_EXTRACT_JOB row, SUCCESS or FAILURE, committed on a connection of its own.
	 */
	public static void processJobMessage(YCPContext ctx, EntityRepository er, Document jobDoc) throws Exception
	{
		YFCElement job = YFCDocument.getDocumentFor(jobDoc).getDocumentElement();
		YFS_Data_Extract_Job jobRow = new YFS_Data_Extract_Job();
		jobRow.setData_Extract_Config_Key(job.getAttribute("ConfigKey"));
		jobRow.setRun_At(job.getYTimestampAttribute("CurrentTime"));
		jobRow.setStatus(JOB_STATUS_FAILURE);
		try
		{
			YTimestamp startts = job.getYTimestampAttribute("JobStartts");
			YTimestamp endts = job.getYTimestampAttribute("JobEndts");
			String table = job.getAttribute("TableName");
			Entity entity = er.getEntityForTable(table);
			List<String> names = new ArrayList<String>();
			for (YFCElement column : job.getChildren("Column"))
				names.add(getAttribute(entity, table, column.getAttribute("Name")).getColumnName());

			StringBuffer content = new StringBuffer(String.join(FIELD_DELIMITER, names)).append('\n');
			int headerLength = content.length();
			long rows = 0;
			try (PreparedStatement ps = prepare(ctx, "SELECT " + String.join(", ", names) + window(table) + " ORDER BY " + MODIFYTS_COLUMN, startts, endts); ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					for (int i = 1; i <= names.size(); i++)
					{
						Object value = rs.getObject(i);
						if (value instanceof Timestamp)
							value = YTimestamp.newTimestamp(((Timestamp) value).getTime());
						content.append(i > 1 ? FIELD_DELIMITER : "").append(value == null ? "" : value.toString());
					}
					content.append('\n');
					rows++;
				}
			}
			jobRow.setRows_Extracted(rows);
			jobRow.setAverage_Row_Length(rows == 0 ? 0
					: content.substring(headerLength).getBytes(StandardCharsets.UTF_8).length / rows);
			String fileName = job.getAttribute("TaskId") + "__" + table + "__" + startts + "_" + endts + ".txt";
			if (CocDataExtractUtils.zipAndFTP(content, fileName, true, jobRow))
				jobRow.setStatus(JOB_STATUS_SUCCESS);
			cat.debug("Job of " + fileName + ": " + rows + " rows");
		}
		catch (Exception e)
		{
			cat.error("Extract job failed- " + job, e);
		}
		finally
		{
			recordJob(ctx, jobRow);
		}
	}

	private static void recordJob(YCPContext ctx, YFS_Data_Extract_Job jobRow) throws Exception
	{
		String caller = "CocDataExtractManager.recordJob";
		Object[] pair = YCPMultiSchemaHelper.ConnectionHelper.getNewContext(ctx, caller);
		YCPContext newCtx = (YCPContext) pair[0];
		try
		{
			YFS_Data_Extract_JobDBHome.getInstance().insert(newCtx, jobRow);
			newCtx.commit();
		}
		finally
		{
			YCPMultiSchemaHelper.ConnectionHelper.removePartitionFromContext(pair, caller);
			newCtx.close();
		}
	}

	private static PreparedStatement prepare(YCPContext ctx, String sql, YTimestamp startts, YTimestamp endts) throws SQLException
	{
		PreparedStatement ps = CocDataExtractUtils.getBackupConnection(ctx).prepareStatement(sql);
		ps.setTimestamp(1, new Timestamp(startts.getTime()));
		ps.setTimestamp(2, new Timestamp(endts.getTime()));
		return ps;
	}

	/** The entity attributes of the configured columns, all of the entity's when none are configured. */
	private static List<Attribute> getAttributes(EntityRepository er, String table, List<YFS_Data_Extract_Column> columns)
	{
		Entity entity = er.getEntityForTable(table);
		List<Attribute> attributes = new ArrayList<Attribute>();
		if (entity != null && columns.isEmpty())
			entity.allAttributes().forEach(attributes::add);
		for (YFS_Data_Extract_Column column : columns)
			attributes.add(getAttribute(entity, table, column.getColumn_Name()));
		if (attributes.isEmpty())
			throw unknown(table, "");
		return attributes;
	}

	private static Attribute getAttribute(Entity entity, String table, String columnName)
	{
		if (entity != null)
		{
			for (Attribute attribute : entity.allAttributes())
			{
				if (attribute.getColumnName().equalsIgnoreCase(columnName))
					return attribute;
			}
		}
		throw unknown(table, columnName);
	}

	/** A table or column that no entity definition holds: its name is not put into SQL. */
	private static YFCException unknown(String table, String column)
	{
		YFCException ex = new YFCException("CDE_UNKNOWN_COLUMN", "No entity definition holds this table and column");
		ex.setAttribute("TableName", table);
		ex.setAttribute("ColumnName", column);
		return ex;
	}
}

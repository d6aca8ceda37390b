package com.ibm.sterling.afc.services.provider.dbquery.struct;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.util.YFCException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * This class represents a query together with its pagination state.
 * It holds all the information that needs to be communicated
 * between the server and the client.
 *
 */

public class Query {

	private String query;
	private String[] executableQuery = null;
	private int maxRow = 0;
	private int rowLimit = 0;
	private boolean paginate = true;
	private boolean multiTable = false;
	private boolean action = true;
	private String pkName = null;
	private String maxPkValue = null;
	private String prevPks = "";
	private static final String INPUT_EXCEPTION = "INPUT_EXCEPTION";
	
	/**
	 * Copy constructor. Use this to create a copy of the query object.
	 * @param q - original object to copy
	 */
	public Query(Query q) {
		query = q.query;
		executableQuery = q.executableQuery;
		maxRow = q.maxRow;
		rowLimit = q.rowLimit;
		paginate = q.paginate;
		multiTable = q.multiTable;
		action = q.action;
		pkName = q.pkName;
		maxPkValue = q.maxPkValue;
		prevPks = q.prevPks;
	}
	
	/**
	 * Constructor which creates a query object from the given query. The rowLimit is left 
	 * at 0. 
	 * 
	 * @param query - The query represented by this object
	 */
	public Query(String query) {
		this.query = query;
	}
	
	/**
	 * Constructor for a query object from given query and number of rows.
	 * If the number of rows to display is more than 3000, it is set to 3000
	 * 
	 * @param query - Query represented by this object
	 * @param row_num - Number of rows to display
	 */
	public Query(String query, int row_num) {
		this.query = query;
		if(row_num == 0) {
			YFCException ex = new YFCException(INPUT_EXCEPTION);
			ex.setErrorDescription("Number of Rows cannot be 0, no results will be returned.");
			throw ex;
		} else if(row_num > 3000) {
			this.rowLimit = 3000;
		} else {
			this.rowLimit = row_num;
		}
	}
	
	/**
	 * Set the maximum row number.
	 * 
	 * @param row_max - the mximum row number seen
	 */
	public void setMaxRow(int row_max) {
		maxRow = row_max;
	}
	
	/**
	 * Get the number of rows to display per page.
	 * 
	 * @return The number of rows.
	 */
	public int getRowLimit() {
		return rowLimit;
	}
	
	/**
	 * Set the number of rows to be displayed per page.
	 * 
	 * @param row_num - number of rows per page
	 */
	public void setRowLimit(int row_num) {
		rowLimit = row_num;
	}
	
	/**
	 * Set the query that will actually be executed. If there is no ordering information, the code may add it.
	 * 
	 * @param executableQuery - a part of the query that will be executed
	 * @param queryAddendum - order by clause describing how the query will be ordered.
	 */
	public void setExecutableQuery(String executableQuery, String queryAddendum) {
		if(queryAddendum == null || queryAddendum.trim().length()==0)
			this.executableQuery = new String[]{executableQuery};
		else
			this.executableQuery = new String[]{executableQuery, queryAddendum};
	}
	
	/**
	 * Get the query that needs to be executed.
	 * 
	 * @return - a part of the query that will be executed
	 */
	public String getExecutableQuery() {
		if(executableQuery.length > 0)
			return executableQuery[0];
		return "";
	}
	
	public String getExecutableQueryAddendum() {
		if(executableQuery.length == 2)
			return executableQuery[1];
		return "";
	}
	
	/**
	 * Set the direction of pagination. 'True' implies forward, 'False' implies backward.
	 * 
	 * @param action - The direction of pagination.
	 */
	public void setAction(boolean action) {
		this.action = action;
	}
	
	/**
	 * Set the pagination information. Pagination is on by default; call this with value 'False'
	 * to run the query without pagination.
	 * @param paginate - Contains pagination information
	 */
	public void setPagination(boolean paginate) {
		this.paginate = paginate;
	}
	
	/**
	 * Get the original query that needs to be executed.
	 * 
	 * @return - the original query
	 */
	public String getQuery() {
		return query;
	}
	
	/**
	 * get the maximum row number
	 * 
	 * @return - maximum row number
	 */
	public int getMaxRow() {
		return maxRow;
	}
	
	/**
	 * Returns whether output is to be paginated.
	 * 
	 * @return - whether the output is to be paginated or not
	 */
	public boolean isPaginated() {
		return paginate;
	}
	
	/**
	 * Sets the query information to be mutliple tables. This means that the maxRow number needs to
	 * be used for limiting, instead of the first column of the return query, which should hold the 
	 * primaryKey value. 
	 * 
	 * @param val - The multi table information
	 */
	public void setMultiTable(boolean val) {
		multiTable = val;
	}
	
	/**
	 * Returns whether the query involves multiple tables or not
	 * 
	 * @return - whether the query involves multiple tables or not
	 */
	public boolean isMultiTable() {
		return multiTable;
	}
	
	/**
	 * Returns whether the direction of the pagination is forward or backward
	 * 
	 * @return - direction of pagination
	 */
	public boolean getAction() {
		return action;
	}
	
	/**
	 * Returns the primary key column name
	 * 
	 * @return - primary key column name
	 */
	public String getPkName() {
		return pkName;
	}
	
	/**
	 * Returns the primary key value of the maximum row's table
	 * 
	 * @return - primary key value of max row
	 */
	public String getMaxPkValue() {
		return maxPkValue;
	}
	
	/**
	 * Sets the primary key value of the maximum row's table
	 * 
	 * @param val - primary key value of max row
	 */
	public void setMaxPkValue(String val) {
		maxPkValue = val;
	}
	
	/**
	 * Adds a primary key to the front of the string holding previous primary keys.
	 * 
	 * @param pk - primary key value of last row seen
	 */
	public void addPrevPk(String pk) {
		prevPks = pk+":"+prevPks;
	}
	
	/**
	 * Returns the last primary key seen and removes it from the string of prevPks,
	 * private as this function is just for internal use.
	 * 
	 * @return - last primary key value seen
	 */
	private String popPrevPk()
	{
		if(prevPks.length() == 0) return "";

		if(prevPks.indexOf(":")==prevPks.length()-1)
		{
			prevPks="";
			return "";
		}
	
		prevPks = prevPks.substring(prevPks.indexOf(":")+1);
		return prevPks.substring(0,prevPks.indexOf(":"));
	}
	
	/**
	 * Replaces the string containing the primary keys of the previous rows.
	 * 
	 * @param prevPks - String containing primary keys 
	 */
	public void setPrevPks(String prevPks) {
		this.prevPks = prevPks;
	}
	
	/**
	 * Gets the primary keys of the previous rows seen.
	 * 
	 * @return - the string containing the primary keys of previous rows
	 */
	public String getPrevPks() {
		return prevPks;
	}

	/**
	 * Returns whether there is a previous page from the current window
	 * 
	 * @return - Previous page information
	 */
	public boolean hasPrevPage(){
		if(multiTable)
			return maxRow > rowLimit;
		else
			return prevPks.length()>0;
	}

	/**
	 * The maxRow number is incremented by the rowLimit, which is used
	 * as the new maxRow number. This number is used in upper and lower
	 * limits.
	 * 
	 * @return - new maxRow number
	 */
	private int nextRowLimit() {
		maxRow += rowLimit;
		return maxRow;
	}

	/**
	 * The maxRow number is decremented by the rowLimit and used
	 * as the new maxRow number. This number is used in upper and lower
	 * limits.
	 * 
	 * @return - new maxRow number
	 */
	private int prevRowLimit() {
		if(maxRow > rowLimit)
			maxRow -= rowLimit;
		return maxRow;
	}

	/**
	 * The lower limit is sent back in order for the backend queries to use.
	 * 
	 * @return - the lower limit
	 */
	private int lowerRowLimit() {
		if(maxRow > rowLimit) 
			return maxRow - rowLimit;
		else 
			return 0;
	}

	/**
	 * Returns the limits clause for the query, either PrimaryKeyColumn > 'value' or a range on RN
	 * 
	 * @param action - direction of the pagination
	 * @return - the limits clause
	 */
	private String getLimitClause(boolean action) {
		if(!paginate) {
			return "";
		}
		
		String whereClause = "";
		
		if(multiTable) {
			if(action) {
				whereClause = " WHERE (RN<="+nextRowLimit() + " AND RN>" + lowerRowLimit() + ") ";
			}
			else {
				whereClause = " WHERE (RN<="+prevRowLimit() + " AND RN>" + lowerRowLimit() + ") ";
			}
		} 
		else {
			if(action) {
				if(maxPkValue != null) {
					whereClause = " WHERE "+pkName + " > '" + maxPkValue.replace("'", "''") + "' ";
				} else if (query.toLowerCase().contains("where"))
					whereClause = " WHERE 1=1 ";
			} else {
				String pk = popPrevPk();
				if(pk.length() > 0) {
					whereClause = " WHERE "+pkName + " > '" + pk.replace("'", "''") + "' ";
				} else {
					whereClause = " WHERE 1=1 ";
				}
			}
		}
		
		return whereClause;
	}
	
	/**
	 * Function to construct the query that will be used to access the next or previous page of the query
	 * results. The query is prepared on first use; paginated queries get the limits clause and a
	 * FETCH FIRST clause, unpaginated ones are capped at 3000 rows.
	 * 
	 * @param next - Whether to get to next page or previous page
	 * @return - the query that will be used in the backend
	 */
	public String buildQuery(boolean next) throws YFCException, SQLException {
		if(executableQuery == null) {
			executableQuery = prepareQuery(query);
			if(executableQuery == null) {
				YFCException ex = new YFCException(INPUT_EXCEPTION);
				ex.setErrorDescription("Invalid query.");
				throw ex;
			}
		}
		
		if(!multiTable && paginate) {
			if(executableQuery.length >= 2) {
				return executableQuery[0] + getLimitClause(next) + " " + executableQuery[1] + " FETCH FIRST " + rowLimit +" ROWS ONLY";
			} else {
				YFCException ex = new YFCException(INPUT_EXCEPTION);
				ex.setErrorDescription("Invalid query.");
				throw ex;
			}
			
		}
		else if(paginate) {
			return executableQuery[0] + getLimitClause(next) + " FETCH FIRST " + rowLimit +" ROWS ONLY";
		} else {
			if(executableQuery[0].toLowerCase().contains("fetch first")) {
				Matcher matcher = Pattern.compile("fetch\\s+first\\s+(\\d+)\\s+rows\\s+only", Pattern.CASE_INSENSITIVE).matcher(executableQuery[0]);
				if(matcher.find() && Integer.parseInt(matcher.group(1)) > 3000)
					return matcher.replaceFirst("FETCH FIRST 3000 ROWS ONLY");
				return executableQuery[0];
			}
			if(rowLimit>0 && rowLimit<3000)
				return executableQuery[0] + " FETCH FIRST " + rowLimit +" ROWS ONLY";
			else
				return executableQuery[0] + " FETCH FIRST 3000 ROWS ONLY";
		}
	}
	
	/**
	 * This function is called when a subquery needs to be checked.
	 * 
	 * @param subquery - the subquery that needs to be checked.
	 */
	private void checkSchemaOnSubqueries(String subquery) throws YFCException, SQLException {
	    Pattern pattern = Pattern.compile("select\\s+(.*?)\\s+from\\s+(\\(.*\\)|.+?)\\s*(where|having|group by|order by)\\s*(.*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(subquery);
		if(matcher.find()) {
			if(matcher.group(2).startsWith("("))
				checkSchemaOnSubqueries(matcher.group(2));
			else
				getColumnLabelsAndCheckSchema(matcher.group(2));
			return;
		}
		
		pattern = Pattern.compile("select\\s+(.*?)\\s+from\\s+(.+)", Pattern.CASE_INSENSITIVE);
		matcher = pattern.matcher(subquery);
		if(matcher.find()) {
			getColumnLabelsAndCheckSchema(matcher.group(2));
		} else {
			YFCException ex = new YFCException(INPUT_EXCEPTION);
			ex.setErrorDescription("Invalid query.");
			throw ex;
		}
		
	}
	
	/**
	 * This function prepares the query that will actually run in the backend, so that
	 * the results can be returned page by page.
	 * 
	 * @param sQuery - the query string to modify for returning paginated results
	 */
	private String[] prepareQuery(String sQuery) throws YFCException, SQLException {
		checkForModifyingSQL(sQuery);
		// Subqueries, in the where part too, may read only the configured schema.
		Matcher subqueries = Pattern.compile("\\(\\s*select\\s", Pattern.CASE_INSENSITIVE).matcher(sQuery);
		while(subqueries.find()) {
			int depth = 0, end = subqueries.start();
			do {
				char c = sQuery.charAt(end++);
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			} while(depth > 0 && end < sQuery.length());
			checkSchemaOnSubqueries(sQuery.substring(subqueries.start(), end));
		}
		String[] result = null;
		
	    Pattern pattern = Pattern.compile("select\\s+(.*?)\\s+from\\s+(\\(.*\\)|.+?)\\s*(where|having|group by|order by)\\s*(.*)", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(sQuery);
		
		if(matcher.find()) {
			//Sub query
			if(matcher.group(2).startsWith("(") && matcher.group(2).endsWith(")")) {
				setMultiTable(true);
				result = getQueryForSubQuery(matcher.group(1),matcher.group(2), matcher.group(3), matcher.group(4));
				if(result==null)
					return new String[]{sQuery};
			}
			else if(isSingleTable(matcher.group(2))) {
				result = getQueryForSingleTable(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
			} 
			//Is a multi-Table query
			else {
				setMultiTable(true);
				result = getQueryForMultiTable(matcher.group(1), matcher.group(2), matcher.group(3), matcher.group(4));
			}
			return result;
		}
		else {
			pattern = Pattern.compile("select\\s+(.*?)\\s+from\\s+(.+)", Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(sQuery);
			if(matcher.find()) {
				//SUB QUERY with no where clause
				if(matcher.group(2).startsWith("(")) {
					setMultiTable(true);
					result = getQueryForSubQuery(matcher.group(1),matcher.group(2), null, null);
					
					if(result==null)
						return new String[]{sQuery};
				}
				
				else if(isSingleTable(matcher.group(2))) {
					result = getQueryForSingleTable(matcher.group(1), matcher.group(2), null, null);
				}
				//Is a multi-Table query, no where clause
				else {
					setMultiTable(true);
					result = getQueryForMultiTable(matcher.group(1), matcher.group(2), null, null);
				}
				return result;
			}
		}
		
		YFCException ex = new YFCException(INPUT_EXCEPTION);
		ex.setErrorDescription("Invalid query.");
		throw ex;
	}

	/**
	 * This function is called when a subquery is seen
	 * 
	 * @param columns - the columns matched
	 * @param subquery - the subquery that needs to be worked on
	 * @param clauseKeyword - the keyword after the from clause: order by, where, having or group by.
	 * @param clauseText - the text after that keyword
	 * @return - the query to execute, or null when the query is not paginated
	 */
	private String[] getQueryForSubQuery(String columns, String subquery, String clauseKeyword, String clauseText) throws YFCException, SQLException {
		checkSchemaOnSubqueries(subquery);
		if(!isPaginated())
			return null;
		String resultQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY CREATETS) AS RN, ";
		if(columns.equals("*"))
			resultQuery = resultQuery + "t.*";
		else
			resultQuery = resultQuery + columns;
		
		if(clauseKeyword != null && clauseText != null)
			resultQuery = resultQuery + " FROM " + subquery + " as t " + clauseKeyword + " " + clauseText + ")";
		else
			resultQuery = resultQuery + " FROM " + subquery + " as t ) ";
		
		return new String[]{resultQuery};
	}

	/**
	 * This function is called when a multitable is seen
	 * 
	 * @param columns - the columns matched
	 * @param fromclause - the from clause that needs to be worked on
	 * @param clauseKeyword - the keyword after the from clause: order by, where, having or group by.
	 * @param clauseText - the text after that keyword
	 * @return - the query to execute
	 */
	private String[] getQueryForMultiTable(String columns, String fromclause, String clauseKeyword, String clauseText) throws YFCException, SQLException {
		String validatedQuery = null;
		
		if(isPaginated())
		{
			String col_names = "";
			
			
			validatedQuery = "SELECT * FROM (SELECT ROW_NUMBER() OVER(ORDER BY ";
			if(columns.equals("*")) {
				col_names = getColumnLabelsAndCheckSchema(fromclause);
				if(col_names.equals("")) {
					YFCException ex = new YFCException(INPUT_EXCEPTION);
					ex.setErrorDescription("Invalid query");
					throw ex;
				}
				String firstColumn = col_names.split(",")[1];
				
				String labelForOrdering = firstColumn.substring(0,firstColumn.lastIndexOf("."));
				
				validatedQuery = validatedQuery + labelForOrdering + ".CREATETS) AS RN";
				validatedQuery = validatedQuery + col_names + " FROM " + fromclause;
				if(clauseKeyword != null && clauseText != null)
					validatedQuery = validatedQuery + " " + clauseKeyword + " " + clauseText + ")";
				else
					validatedQuery = validatedQuery + ")";
			} else {
				col_names = getColumnLabelsAndCheckSchema(fromclause);
				if(col_names.equals("")) {
					YFCException ex = new YFCException(INPUT_EXCEPTION);
					ex.setErrorDescription("Invalid query");
					throw ex;
				}
				String firstColumn = col_names.split(",")[1];
				
				String labelForOrdering = firstColumn.substring(0,firstColumn.lastIndexOf("."));
				
				validatedQuery = validatedQuery + labelForOrdering + ".CREATETS) AS RN";
				validatedQuery = validatedQuery + ","+ columns + " FROM " + fromclause;
				if(clauseKeyword != null && clauseText != null)
					validatedQuery = validatedQuery + " " + clauseKeyword + " " + clauseText + ")";
				else
					validatedQuery = validatedQuery + ")";
			}
		} else {
			String query = getQuery();
			Pattern pattern = Pattern.compile("(.*)\\s+fetch\\s+first\\s+(\\d+)\\s+rows\\s+only", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(query);
			if(matcher.find()) {
				if(fromclause.toLowerCase().contains("fetch first")) {
					String tables = fromclause.substring(0,fromclause.toLowerCase().indexOf("fetch first"));
					getColumnLabelsAndCheckSchema(tables);
				} else
					getColumnLabelsAndCheckSchema(fromclause);
				if(Integer.parseInt(matcher.group(2))>3000)
					validatedQuery = matcher.group(1);
				else
					validatedQuery = query;
			} else {
				getColumnLabelsAndCheckSchema(fromclause);
				validatedQuery = query;
			}
		}
		
		return new String[]{validatedQuery};
	}

	/**
	 * This function is called when a singletable is seen
	 * 
	 * @param columns - the columns matched
	 * @param tablename - the from clause that needs to be worked on
	 * @param clauseKeyword - the keyword after the from clause: order by, where, having or group by.
	 * @param clauseText - the text after that keyword
	 * @return - the query to execute, and for paginated queries the conditions clause
	 */
	private String[] getQueryForSingleTable(String columns,String tablename, String clauseKeyword, String clauseText) throws YFCException, SQLException {
		tablename = tablename.trim();
		checkSchema(tablename);
		String primaryKey = null;
		String label = null;
	
		if(isPaginated())
		{	
			if(tablename.contains(" "))
			{
				String[] parts = tablename.split(" ");
				primaryKey = getPrimaryKeyForTable(parts[0]);
				if(parts.length == 3) {
					label = parts[2];
				} else if(parts.length == 2) {
					label = parts[1];
				}		
			} else {
				primaryKey = getPrimaryKeyForTable(tablename);
			}
			setPkName(primaryKey);
			if(!columns.contains("*") && !columns.toLowerCase().contains(primaryKey.toLowerCase()))
			{
				if(columns.trim().endsWith(","))
					columns = columns + (label != null ? " " + label + "." + primaryKey : " " + primaryKey);
				else
					columns = columns + (label != null ? ", " + label + "." + primaryKey : ", " + primaryKey);
			}
			String validatedQuery = "SELECT " + columns + " FROM " + tablename;
			String condClause = createConditionsClause(clauseKeyword,clauseText,primaryKey,label);
			return new String[]{validatedQuery, condClause};
		} else {
			String validatedQuery = "SELECT " + columns + " FROM " + tablename;
			if(clauseKeyword != null && clauseText != null) {
				Pattern pattern = Pattern.compile("(.*)\\s+fetch\\s+first\\s+(\\d+)\\s+rows\\s+only", Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(clauseText);
				
				if(matcher.find()) {
					if(Integer.parseInt(matcher.group(2))>3000)
						validatedQuery = validatedQuery + " " + clauseKeyword + " " +matcher.group(1) + " FETCH FIRST 3000 ROWS ONLY";
					else
						validatedQuery = validatedQuery + " " + clauseKeyword + " " + clauseText;
				} else {
					validatedQuery = validatedQuery + " " + clauseKeyword + " " + clauseText;
				}
			}
			return new String[]{validatedQuery};
		}
	}

	/**
	 * This function is used tp create the conditional clause that will be suffixed by the query
	 * in order for the pagination limits to work
	 * 
	 * @param clauseKeyword - the keyword after the from clause: order by, where, having or group by.
	 * @param clauseText - the text after that keyword
	 * @param primaryKey - the primary key of the singletable query
	 * @param label - the label describing the table
	 * @return - the conditions clause ordered by the primary key
	 */
	private String createConditionsClause(String clauseKeyword, String clauseText,String primaryKey,String label) {
		String clause = "";
		if(clauseKeyword != null && clauseText != null) {
			if(clauseKeyword.equalsIgnoreCase("order by")) {
				if(clauseText.regionMatches(true, 0, primaryKey, 0, primaryKey.length()) || (label != null && !label.trim().isEmpty() && clauseText.regionMatches(true, 0, label + "." + primaryKey, 0, (label+"."+primaryKey).length())))
					clause = clauseKeyword + " " + clauseText;
				else {
					YFCException ex = new YFCException(INPUT_EXCEPTION);
					ex.setErrorDescription("Cannot publish an ordered result. Please run the Query without Pagination.");
					throw ex;
				}
			} else if(clauseKeyword.equalsIgnoreCase("where")) {
				if(clauseText.toLowerCase().contains("order by")) {
					String wherePart = clauseText.substring(0,clauseText.toLowerCase().indexOf("order by"));
					String orderPart = clauseText.substring(clauseText.toLowerCase().indexOf("order by") + "order by ".length());
					if(orderPart.regionMatches(true, 0, primaryKey, 0, primaryKey.length()) || (label != null && !label.trim().isEmpty() && orderPart.regionMatches(true, 0, label + "." + primaryKey, 0, (label+"."+primaryKey).length())))
						clause = " AND (" + wherePart + ") ORDER BY " + orderPart;
					else {
						YFCException ex = new YFCException(INPUT_EXCEPTION);
						ex.setErrorDescription("Cannot publish an ordered result. Please run the Query without Pagination.");
						throw ex;
					}
				}
				else {
					clause = " AND (" + clauseText + ")";
					clause = clause + (label != null ? " ORDER BY " + label + "." + primaryKey : " ORDER BY " + primaryKey);
				}
			} else {
				clause =  clauseKeyword + " " + clauseText;
				clause = clause + (label != null ? " ORDER BY " + label + "." + primaryKey : " ORDER BY " + primaryKey);
			}
		} else {
			clause = clause + (label != null ? " ORDER BY " + label + "." + primaryKey : " ORDER BY " + primaryKey);
		}
		return clause;
	}
	
	/**
	 * This function is used to make sure that the primary key comes first in the order by clause.
	 * 
	 * @param orderClause - the order clause seen so far and needs to be changed
	 * @param primaryKey - the primary key value of the singletable query
	 * @param label - the label describing the table
	 * @return - the order clause starting with the primary key
	 */
	private String makePKPriorityOrder(String orderClause,String primaryKey,String label) {
		if(orderClause.regionMatches(true, 0, primaryKey, 0, primaryKey.length()) || (label != null && orderClause.regionMatches(true, 0, label + "." + primaryKey, 0, (label+"."+primaryKey).length()))) {
			return orderClause;
		} else if(label != null && orderClause.contains(label + "." + primaryKey)) {
			//Primary key seen not at start, handle this wisely
			String[] orderParts = orderClause.split(label+"."+primaryKey);
			orderClause = label+"."+primaryKey+", ";
			
			for(String part : orderParts) {
				if(!part.startsWith(","))
					part = ", " + part;
				if(part.endsWith(","))
					part = part.substring(0,part.length()-1);
				orderClause = orderClause + part;
			}
		} else if(orderClause.contains(primaryKey)) {
			//Primary key seen not at start, handle this wisely
			String[] orderParts = orderClause.split(primaryKey);
			orderClause = primaryKey+", ";
			
			for(String part : orderParts) {
				if(!part.startsWith(","))
					part = ", " + part;
				if(part.endsWith(","))
					part = part.substring(0,part.length()-1);
				orderClause = orderClause + part;
			}
		} else {
			if(label == null)
				orderClause = primaryKey + ", " + orderClause;
			else
				orderClause = label + "."+ primaryKey + ", " + orderClause;
		}
		
		return orderClause;
	}

	/**
	 * This function sets the primary key name for singletable query
	 * 
	 * @param primaryKey - the primary key of the singletable query
	 */
	public void setPkName(String primaryKey) {
		this.pkName = primaryKey;
	}

	/**
	 * This function determines whether the from clause refers to a single table
	 * 
	 * @param fromClause - the from clause of the query which needs to be checked
	 * @return true/false - whether the table is single or not
	 */
	private boolean isSingleTable(String fromClause)
	{
		if(!(fromClause.split(",").length>1)  && !fromClause.toLowerCase().contains("join"))
			return true;
		return false;
	}

	/**
	 * This function makes sure that only the configured database schema can be used.
	 * 
	 * @param tablename - the name of the table that needs to be checked
	 */
	private void checkSchema(String tablename)  throws SQLException, YFCException{
		String schema=null;
		String basePoolName = Manager.getProperty("si_config", "DB_POOL");
		schema = Manager.getDBProperty(basePoolName + ".schema");
		
		if(tablename.contains(".")) {
			String[] tn_parts = tablename.split("\\.");
			if(!tn_parts[0].equalsIgnoreCase(schema))
			{
				YFCException ex = new YFCException(INPUT_EXCEPTION);
				ex.setErrorDescription("Unauthorized access to schema "+tn_parts[0]);
				throw ex;
			}
		}
	}
	
	/**
	 * This function is returns the labels of the tables accessed. It also checks the validity of them.
	 * 
	 * @param fromclause - fromClause of the query to be modified
	 * @return col_names - column names of the tables in the clause
	 */
	private String getColumnLabelsAndCheckSchema(String fromclause) throws YFCException, SQLException {
		String col_names = "";
		if(fromclause.toLowerCase().contains("join")) {
			String joinTypes = "inner|left|right|full|left\\s+outer|right\\s+outer|full\\s+outer";
			Pattern pattern = Pattern.compile("\\A\\s*([\\w.]+|[\\w.]+\\s+\\w+|[\\w.]+\\s+as\\s+\\w+)\\s+("+ joinTypes + ")?\\s*join", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(fromclause);
			
			if(matcher.find()) {
				String[] parts = matcher.group(1).split("\\s+");
				String tablename;
				String label;
				if(parts.length == 3) {
					tablename = parts[0];
					label = parts[2];
				} else if(parts.length == 2) {
					tablename = parts[0];
					label = parts[1];
				} else {
					tablename = matcher.group(1);
					label = matcher.group(1);
				}
				
				checkSchema(tablename);
				col_names = ", "+label+".*";
			}
			pattern = Pattern.compile("join\\s+([\\w.]+|[\\w.]+\\s+\\w+|[\\w.]+\\s+as\\s+\\w+)\\s+on", Pattern.CASE_INSENSITIVE);
			matcher = pattern.matcher(fromclause);
			
			while(matcher.find()) {
				String[] parts = matcher.group(1).split("\\s+");
				String tablename;
				String label;
				if(parts.length == 3) {
					tablename = parts[0];
					label = parts[2];
				} else if(parts.length == 2) {
					tablename = parts[0];
					label = parts[1];
				} else {
					tablename = matcher.group(1);
					label = matcher.group(1);
				}
				
				checkSchema(tablename);
				col_names = col_names + ", "+label+".*";
			}
			
		} else {
			for(String fromstr : fromclause.split(","))
			{
				String tablename;
				fromstr = fromstr.trim();
				if(fromstr.contains(" ")){
					String[] parts = fromstr.split("\\s+");
					tablename = parts[0];
					String label;
					if(parts.length == 3)
						label = parts[2];
					else if(parts.length == 2)
						label = parts[1];
					else {
						YFCException ex = new YFCException(INPUT_EXCEPTION);
						ex.setErrorDescription("Tablenames should be in the form TABLNAME or TABLENAME LABEL or TABLENAME as LABEL.");
						throw ex;
					}
					
					col_names = col_names + ","+label+".*";
				} else {
					tablename = fromstr;
					col_names = col_names + "," + fromstr+".*";
				}
				checkSchema(tablename);
			}
		}
		
		return col_names;
	}

	/**
	 * This function checks whether the query has any modifying SQL statements being run. If it does,
	 * then an error is returned back to the client
	 * 
	 * @param sQuery - the query to check for modifying SQL statements
	 */
	private void checkForModifyingSQL(String sQuery) throws YFCException {
		String lower = sQuery.toLowerCase();
		String[] queryParts = lower.split("'");
		
		for(int i=0;i<queryParts.length;i+=2){
			checkTokens(queryParts[i]);
		}
		
		if(queryParts.length%2 == 0 && !sQuery.endsWith("'")) {
			checkTokens(queryParts[queryParts.length-1]);
		}
	}
	
	/**
	 * Checks the token parts of the queries
	 * 
	 * @param queryPart - the token part of the query 
	 * @throws YFCException
	 */
	private void checkTokens(String queryPart) {
		if(queryPart != null && !"".equals(queryPart)) {
			String[] tokens = queryPart.split("\\W");
			
			List<String> tokenList = new ArrayList<String>(Arrays.asList(tokens));
			if(tokenList.contains("update") ||
					tokenList.contains("delete") ||
					tokenList.contains("create") ||
					tokenList.contains("alter") ||
					tokenList.contains("drop") ||
					tokenList.contains("insert") ||
					tokenList.contains("truncate")||
					tokenList.contains("reorg")||
					tokenList.contains("runstats")||
					tokenList.contains("merge")||
					tokenList.contains("grant")||
					tokenList.contains("revoke")||
					tokenList.contains("call")) {
				YFCException ex = new YFCException(INPUT_EXCEPTION);
				ex.setErrorDescription("Queries containing modifying SQL statements are not permitted.");
				throw ex;
			}
		}
	}
	
	/**
	 * This function is used to get the primary key for a particular table, and also returns back the
	 * column name corresponding to the attribute name.
	 * 
	 * @param tablename - the name of the table for which the primary key is needed
	 * @return - the column name of the table's primary key
	 */
	private String getPrimaryKeyForTable(String tablename) throws SQLException {
		
		if(tablename.contains("."))
			tablename = tablename.split("\\.")[1];
		
		tablename = tablename.toUpperCase();
		YFCEntityDBHome dbh=YFCEntityDBHome.lookupDBHome(tablename);
	    if(dbh==null)
	    {
			dbh=YFCEntityDBHome.lookupSubclassDBHome(tablename);
	    }
	    if(dbh!=null)
	    {
		    String[] xmlNames=dbh.getPrimaryKeyAttrNames();
		    return dbh.getColumnName(xmlNames[0]);
	    } else {
	    	YFCException ex = new YFCException(INPUT_EXCEPTION);
			ex.setErrorDescription(tablename + " is not a valid table.");
			throw ex;
	    }
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\nQueryEntered:" + query);
		if(paginate) {
			if(executableQuery != null) {
				buf.append("\nQueryAnalyzed:");
				for(String exQuery : executableQuery)
					buf.append(exQuery +" | ");
			}
			buf.append("\nPaginationAction:"+(action?"Next":"Previous"));
			if(!multiTable) {
				buf.append("\n"+pkName+":"+(maxPkValue==null?null:maxPkValue.trim()) + "--" + prevPks);
			} else {
				buf.append("\nMaxRowNumber:" + maxRow);
			}
		}
	
		buf.append("\nNumOfRows:" + rowLimit);
		buf.append("\n");
		
		return buf.toString();
	}
}

package com.ibm.sterling.afc.services.provider.dbquery;

import com.ibm.sterling.G11N;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Query;
import com.ibm.sterling.afc.services.provider.dbquery.struct.Result;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.Console;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class to test or run basic queries on the OMS DB.
 * 
 * How to run:
 * 
 *     $java com/ibm/sterling/afc/services/provider/dbquery/DBQueryClient
 *     
 *  OR
 *  
 *  Use in the Frontend Apps:
 *   
 *     public Result getResults(YFSContext ctx, Query query)
 * 
 * Commands:
 *     To Exit the Test Prompt, use: q or Q
 *     To go the Next Page, use: n or N
 *     To go the Previous Page, use: p or P
 *     
 * Examples:
 *     enter query, q for quit : select * from tab
 *     
 *     enter query, q for quit : select * from tab where TNAME like '%PROD%'
 *     
 *     enter query, q for quit : select TRANSACTION_KEY, TRANSACTION_ID from YFS_TRANSACTION
 *     
 *     enter query, q for quit : select count(*) from tab
 *     
 */

public class DBQueryClient {
	
	private static final YFCLogCategory cat = 
			YFCLogCategory.instance(DBQueryClient.class);

	private static 
	DBQueryClient _client;
	
	private static final String 
	SQL_EXCEPTION = "SQL_EXCEPTION";
	
	public 
	static void main(String[] args)
	throws Exception {
		
		DBQueryClient dqc = DBQueryClient.getInstance();
		
		YFSContext ctx = new YCPContext("DBQueryClient", "DBQueryClient");
		
		Console c = System.console();
		
        if (c == null) {
            System.err.println("No console!");
            System.exit(1);
        }
        
        String input= null;
        
        while(true) {
        	
        	input= c.readLine("Enter query, q for quit: ");
        	
        	if(input == null || input.equalsIgnoreCase("q"))
        		System.exit(0);
        	
        	Query query = new Query(input, 5);            
            
            query.setAction(true);
            query.setPagination(true);
            Result rt = dqc.getResults(ctx, query);
        
        	rt.print();
        	System.out.println();  
        	
        	while(true){
        		String next = c.readLine("Press enter for new query, n for more results, p for previous results");
        		if("n".equalsIgnoreCase(next)){
        			rt.getQueryObject().setAction(true); //setting action to true for getting next rows
        			rt = dqc.getResults(ctx, rt.getQueryObject());
        			rt.print();
        			System.out.println();
        		}else if("p".equalsIgnoreCase(next)){
        			rt.getQueryObject().setAction(false); //setting action to false for getting previous rows
        			rt = dqc.getResults(ctx, rt.getQueryObject());
        			rt.print();
        			System.out.println();
        		}else{
        			break;
        		}
        	}
			
        }
	
	}
	
	public static 
	DBQueryClient getInstance() {
		
		if(_client == null) synchronized (DBQueryClient.class) {
			if(_client == null)
				try {
					initialize();
				}
				catch(Exception e) {
					throw new YFCException(e);
				}
		}
		
		return _client;
	}
	
	private static synchronized void
	initialize()
	throws Exception {
		
		if(_client == null) {
			_client = new DBQueryClient();
		}
	}

	
	private 
	DBQueryClient() { super(); }
	
	private 
	Connection getConnection(YFSContext ctx) 
	throws SQLException, YFCException {
		
		if ( ! ColonyUtil.isEnabled ( ) ) {
			
			Connection conn = ctx.getConnection();
			conn.setAutoCommit(false);
			conn.setReadOnly(true);
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			return conn;
		
		}
		else {
		
			YFCException e = 
					new YFCException(SQL_EXCEPTION);
			
			String s = 
				"Sterling DB Query Client is not supported on a multi-schema instance";
			
			e.setErrorDescription(
				G11N.getString("resources/afc", s));
			
			throw e;
		
		}
	}
		
	/*
	 * Identify the version of the DB Schema; currently always 1.
	 */
	
	private int identifyVersion(Query q) {
		
		return 1;
	}
	
	public 
	Result getResults(YFSContext ctx, Query query) {
		
		Statement stmnt = null;
		ResultSet rs = null;
		Connection conn = null;
		Result resultTable = null;
		
		try {
			
			conn = getConnection(ctx);
			stmnt = conn.createStatement();

			if (cat.isDebugEnabled()) {
				cat.debug ("Before run: " + query);
			}
							
			String executableQuery = query.buildQuery(query.getAction());
			
			if(cat.isSqldebugEnabled()) {
				cat.sqldebug ("Query to Execute: " + executableQuery);
			}
				
			rs = stmnt.executeQuery(executableQuery);

			resultTable = new Result(new Query(query), rs);

		} catch(SQLException sqlex) {
			
			YFCException ex = new YFCException(sqlex);
			if (query.isPaginated()) {
				ex.setAttribute("Cause", "Query fails due to either Pagination clause or its syntactical errors.");
				ex.setAttribute("Action", "Please run the Query without Pagination.");
			}
			throw ex;
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new YFCException(ex);
		} finally {
			try {
				ctx.rollback();
				if(rs != null)
					rs.close();
				if(stmnt != null)
					stmnt.close();
				if(conn != null)
					ctx.close();
			} catch(SQLException se) {
				throw new YFCException(se);
			}
		}
		return resultTable;
	}
}

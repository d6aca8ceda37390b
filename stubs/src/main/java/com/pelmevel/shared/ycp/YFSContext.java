/*
 * Stand-in for the host platform's YFSContext: a real JDBC connection from the settings db.url,
 * db.user and db.password, opened on first use and again after close. Listeners and transaction
 * objects last one transaction.
 */
package com.pelmevel.shared.ycp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCDBContextListener;
import com.pelmevel.yfc.dblayer.YFCPostCommitListener;
import com.pelmevel.yfs.japi.YFSEnvironment;

public abstract class YFSContext implements YFCDBContext, YFSEnvironment {

	private Connection connection;
	private final List<YFCDBContextListener> listeners = new ArrayList<YFCDBContextListener>();
	private final List<YFCPostCommitListener> postCommitListeners = new ArrayList<YFCPostCommitListener>();
	private final Map<String, Object> txnObjects = new HashMap<String, Object>();

	public Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = openConnection();
			connection.setAutoCommit(false);
		}
		return connection;
	}

	/** A new connection to the platform database of the settings. */
	public static Connection openConnection() throws SQLException {
		return DriverManager.getConnection(Manager.getDBProperty("url"), Manager.getDBProperty("user"), Manager.getDBProperty("password"));
	}

	public void addListener(YFCDBContextListener listener) {
		listeners.add(listener);
	}

	public void addPostCommitListener(YFCPostCommitListener listener) {
		postCommitListeners.add(listener);
	}

	public Object getTxnObject(String key) {
		return txnObjects.get(key);
	}

	public void setTxnObject(String key, Object value) {
		txnObjects.put(key, value);
	}

	/** Runs the listeners, commits, then tells the post-commit listeners; a failure rolls back. */
	public void commit() throws SQLException {
		boolean success = false;
		try {
			for (YFCDBContextListener listener : new ArrayList<YFCDBContextListener>(listeners)) {
				listener.beforeCommit(this);
			}
			if (connection != null) {
				connection.commit();
			}
			success = true;
		} finally {
			if (!success && connection != null) {
				connection.rollback();
			}
			endTransaction(success);
		}
	}

	public void rollback() throws SQLException {
		try {
			if (connection != null) {
				connection.rollback();
			}
		} finally {
			endTransaction(false);
		}
	}

	private void endTransaction(boolean success) {
		List<YFCPostCommitListener> done = new ArrayList<YFCPostCommitListener>(postCommitListeners);
		listeners.clear();
		postCommitListeners.clear();
		txnObjects.clear();
		for (YFCPostCommitListener listener : done) {
			listener.afterCommit(this, success);
		}
	}

	public void close() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	/** The database's current time. */
	public Date getDBDate() {
		try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery("select current_timestamp")) {
			rs.next();
			return new Date(rs.getTimestamp(1).getTime());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}

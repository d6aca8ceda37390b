/*
 * Writes Cassandra driver diagnostics to the class's log category. It logs at debug level when
 * that is on, and otherwise at SQL-debug level. traceExecution reports which hosts served a
 * result, its trace id and its prefetched row count. printMetrics reports cluster-wide host,
 * read-timeout and request counts, taken from the session that PLTCassandraUtil hands out. All
 * output goes through print, so nothing is written when neither level is enabled.
 */
package com.ibm.sterling.afc.cassandra;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Timer;
import com.datastax.driver.core.ExecutionInfo;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.Metrics;
import com.datastax.driver.core.QueryTrace;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.querybuilder.Insert;
import com.ibm.icu.text.SimpleDateFormat;
import com.pelmevel.yfc.log.YFCLogCategory;

@Deprecated
public class PLTCassandraPrinter {
  private static final YFCLogCategory cat = YFCLogCategory.instance(PLTCassandraPrinter.class);
  private static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");

  private PLTCassandraPrinter() {
    // The private constructor blocks outside instantiation; the assertion only fires if this class
    // itself calls it while the JVM runs with assertions enabled.
    assert false;
  }

  public static void print(Object message) {
    if (cat.isDebugEnabled()) {
      cat.debug(message);
    } else if (cat.isSqldebugEnabled()) {
      cat.sqldebug(String.valueOf(message));
    }
  }

  public static void traceExecution(ResultSet rs, Insert in) {
    // The whole trace is skipped unless one of the two levels is on, so no execution info is read
    // when nothing would be logged.
    if (cat.isDebugEnabled() || cat.isSqldebugEnabled()) {
      if (rs != null) {
        ExecutionInfo executionInfo = rs.getExecutionInfo();
        QueryTrace queryTrace = null;
        if (executionInfo != null) {
          queryTrace = executionInfo.getQueryTrace();
          print(String.format("Host (queried): %s", executionInfo.getQueriedHost().toString()));
          for (Host host : executionInfo.getTriedHosts()) {
            print(String.format("Host (tried): %s", host.toString()));
          }
        }
        if (queryTrace != null) {
          print(String.format("Trace id: %s\n\n", queryTrace.getTraceId().toString()));
        }
        // Counts only rows already held in the current page, not the full result; %2d pads to
        // width two, so 7 prints as " 7".
        print(String.format("Number of rows Fetched:%2d", rs.getAvailableWithoutFetching()));
        print(rs);
      }
      if (in != null) {
        in.disableTracing();
      }
    }
  }

  private static Object millis2Date(long timestamp) {
    return format.format(timestamp);
  }

  public static void printMetrics() {
      print("---Metrics:");
      // Not guarded by a log-level check, and PLTCassandraUtil.getSession throws
      // IllegalStateException when Cassandra is disabled.
      Metrics metrics = PLTCassandraUtil.getSession().getCluster().getMetrics();

      Gauge<Integer> gauge = metrics.getConnectedToHosts();
      Integer numberOfHosts = gauge.getValue();
      print(String.format("---Number of hosts: %d\n", numberOfHosts));

      Metrics.Errors errors = metrics.getErrorMetrics();
      Counter counter = errors.getReadTimeouts();
      print(String.format("---Number of read timeouts: %d\n", counter.getCount()));
      
      Timer timer = metrics.getRequestsTimer();
      print(String.format("---Number of user requests: %d\n", timer.getCount()));
  }
}

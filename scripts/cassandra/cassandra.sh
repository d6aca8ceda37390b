#!/usr/bin/env bash
# Starts (start) or stops (stop) one Apache Cassandra node on 127.0.0.1:9042 in its own JVM, with its
# data, log and pid under scripts/cassandra/data/; start waits until CQL listens, then creates the
# keyspace and tables of the Cassandra store from its CQL file (cql below).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$here/../.."
data="$here/data"
cql="$root/src/main/resources/resources/datastores/cassandra_schema/afc.cql"
mkdir -p "$data"

listening() { (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; }

case "${1:-}" in
start)
  [ -s "$data/cp.txt" ] || mvn -q -B -f "$here/pom.xml" dependency:build-classpath -Dmdep.outputFile="$data/cp.txt"
  if ! listening; then
    opens=""
    for p in java.base/jdk.internal.misc java.base/jdk.internal.ref java.base/sun.nio.ch \
      java.management.rmi/com.sun.jmx.remote.internal.rmi java.rmi/sun.rmi.registry java.rmi/sun.rmi.server java.sql/java.sql; do
      opens="$opens --add-exports $p=ALL-UNNAMED"
    done
    for p in java.base/java.lang.module java.base/jdk.internal.loader java.base/jdk.internal.ref java.base/jdk.internal.reflect \
      java.base/jdk.internal.math java.base/jdk.internal.module java.base/jdk.internal.util.jar jdk.management/com.sun.management.internal \
      java.base/sun.nio.ch java.base/java.io java.base/java.nio java.base/java.util.concurrent.atomic java.base/java.lang java.base/java.util; do
      opens="$opens --add-opens $p=ALL-UNNAMED"
    done
    nohup java -Xms512m -Xmx1g -Dcassandra.config="file://$here/cassandra.yaml" -Dcassandra-foreground=yes \
      -Dcassandra.storagedir="$data" -Dcassandra.jmx.local.port=7199 -Djdk.attach.allowAttachSelf=true $opens \
      -cp "$(cat "$data/cp.txt")" org.apache.cassandra.service.CassandraDaemon > "$data/cassandra.log" 2>&1 &
    echo $! > "$data/pid"
    for _ in $(seq 180); do
      listening && break
      kill -0 "$(cat "$data/pid")" 2>/dev/null || { tail -20 "$data/cassandra.log"; echo "Cassandra did not start" >&2; exit 1; }
      sleep 1
    done
    listening || { echo "Cassandra does not listen on 127.0.0.1:9042" >&2; exit 1; }
  fi
  java -cp "$(cat "$data/cp.txt")" "$here/RunCql.java" 127.0.0.1 9042 "$cql" > "$data/cql.log" 2>&1 \
    || { tail -20 "$data/cql.log"; echo "Could not create the keyspace and tables" >&2; exit 1; }
  echo "Cassandra ready: 127.0.0.1:9042"
  ;;
stop)
  if [ -f "$data/pid" ] && kill "$(cat "$data/pid")" 2>/dev/null; then
    while kill -0 "$(cat "$data/pid")" 2>/dev/null; do sleep 1; done
  fi
  rm -f "$data/pid"
  ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

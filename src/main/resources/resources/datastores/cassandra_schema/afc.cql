-- Keyspace and tables of the Cassandra store (scripts/cassandra/cassandra.sh start runs this file).
-- Columns follow the schema files beside it: bigint for Long, double for Double, timestamp for YTimestamp.
CREATE KEYSPACE IF NOT EXISTS afc WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};

CREATE TABLE IF NOT EXISTS afc.order_line (
  order_header_key text,
  prime_line_no bigint,
  order_line_key text,
  item_id text,
  ordered_qty double,
  createts timestamp,
  modifyts timestamp,
  createuserid text,
  modifyuserid text,
  createprogid text,
  modifyprogid text,
  lockid bigint,
  PRIMARY KEY ((order_header_key), prime_line_no)
);

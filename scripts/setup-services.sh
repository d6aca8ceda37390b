#!/usr/bin/env bash
# One-time setup of the services the programs and tests use: PostgreSQL 15 from Debian's packages on
# localhost with the database afc (user afc, password afc) and the DDL in src/main/resources/sql, and a
# Cassandra node on 127.0.0.1:9042 with the keyspace and tables of the Cassandra store's CQL file.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v pg_ctlcluster >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
pg_ctlcluster 15 main start 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
su postgres -c "psql -qtAc \"select 1 from pg_roles where rolname='afc'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"create role afc login password 'afc'\""
su postgres -c "psql -qtAc \"select 1 from pg_database where datname='afc'\"" | grep -q 1 \
  || su postgres -c "createdb -O afc afc"
for f in src/main/resources/sql/*.sql; do
  [ -e "$f" ] && PGPASSWORD=afc psql -q -v ON_ERROR_STOP=1 -h localhost -U afc -d afc -f "$f"
done
# JWT: a key store with the private key that signs tokens and a trust store with its certificate
# (the settings ycp.jwt.auth.* in platform.properties point here), made once into .keys/ (git-ignored)
if [ ! -f .keys/jwt-trust.jks ]; then
  mkdir -p .keys && rm -f .keys/jwt-keys.jks
  keytool -genkeypair -alias afc-jwt -keyalg RSA -keysize 2048 -dname CN=afc-jwt -validity 3650 \
    -storetype JKS -keystore .keys/jwt-keys.jks -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias afc-jwt -keystore .keys/jwt-keys.jks -storepass changeit -file .keys/afc-jwt.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias afc-jwt -file .keys/afc-jwt.cer -storetype JKS \
    -keystore .keys/jwt-trust.jks -storepass changeit >/dev/null 2>&1
fi
echo "PostgreSQL ready: jdbc:postgresql://localhost:5432/afc"
./scripts/cassandra/cassandra.sh start

#!/usr/bin/env bash
# Builds the module with the stand-in host and runs the tests on MariaDB and Xvfb.
set -euo pipefail
source "$(dirname "$0")/okruzenje.sh"
cd "$ROOT"
# Every run starts on an empty database and data folder; the host fills the database with its seed
# data at start.
rm -rf "$ROOT/target/prodaja-data"
BAZA=${PRODAJA_DB_NAME:-prodaja}
mariadb --socket="${PRODAJA_DB_DIR:-/tmp/prodaja-mariadb}/mysqld.sock" -uroot -e "DROP DATABASE IF EXISTS $BAZA; CREATE DATABASE $BAZA CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;"
mvn -B -ntp test -Dprodaja.db.url="jdbc:mariadb://localhost:${PRODAJA_DB_PORT:-3306}/$BAZA" "$@"

#!/usr/bin/env bash
# Builds the module with the stand-in host and runs the tests on MariaDB and Xvfb.
set -euo pipefail
source "$(dirname "$0")/okruzenje.sh"
cd "$ROOT"
# Every run starts on an empty database; the host fills it with its seed data at start.
mariadb --socket="${PRODAJA_DB_DIR:-/tmp/prodaja-mariadb}/mysqld.sock" -uroot -e "DROP DATABASE IF EXISTS prodaja; CREATE DATABASE prodaja CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;"
mvn -B -ntp test

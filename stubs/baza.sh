#!/usr/bin/env bash
# Stand-in host's database: installs MariaDB from Debian's packages when it is missing, starts it
# on loopback (idempotent; data under ${PRODAJA_DB_DIR:-/tmp/prodaja-mariadb}) with
# lower_case_table_names=1, and creates the database and its user. The schema is made by
# EclipseLink from the stand-in entities when the program or the tests first connect.
set -euo pipefail
DIR=${PRODAJA_DB_DIR:-/tmp/prodaja-mariadb}
PORT=${PRODAJA_DB_PORT:-3306}
SOCK="$DIR/mysqld.sock"

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq
	apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
MYSQLD=$(command -v mariadbd || command -v mysqld)

if ! mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1; then
	if [ ! -d "$DIR/data/mysql" ]; then
		mkdir -p "$DIR/data"
		mariadb-install-db --user=root --datadir="$DIR/data" --auth-root-authentication-method=socket >/dev/null
	fi
	"$MYSQLD" --user=root --datadir="$DIR/data" --socket="$SOCK" --pid-file="$DIR/mysqld.pid" \
		--bind-address=127.0.0.1 --port="$PORT" --lower-case-table-names=1 \
		--log-error="$DIR/error.log" --skip-log-bin >/dev/null 2>&1 &
	for i in $(seq 1 60); do
		mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
		sleep 1
	done
fi

mariadb --socket="$SOCK" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS prodaja CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS 'prodaja'@'localhost' IDENTIFIED BY 'prodaja';
CREATE USER IF NOT EXISTS 'prodaja'@'127.0.0.1' IDENTIFIED BY 'prodaja';
GRANT ALL ON \`prodaja%\`.* TO 'prodaja'@'localhost';
GRANT ALL ON \`prodaja%\`.* TO 'prodaja'@'127.0.0.1';
SQL
echo "MariaDB radi na 127.0.0.1:$PORT (baza prodaja)"

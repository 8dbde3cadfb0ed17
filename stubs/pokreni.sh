#!/usr/bin/env bash
# Starts the stand-in host with the sales module and its database.
set -euo pipefail
source "$(dirname "$0")/okruzenje.sh"
cd "$ROOT"
mvn -B -q compile exec:java -Dexec.mainClass=rs.evvinor.core.PzApplication "$@"

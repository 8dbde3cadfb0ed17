#!/usr/bin/env bash
# Stand-in host's environment, sourced by the test and start scripts: MariaDB on loopback
# (stubs/baza.sh) and, when no display is set, Xvfb from Debian's packages on $PRODAJA_DISPLAY
# (default :99).
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
bash "$ROOT/stubs/baza.sh"
if [ -z "${DISPLAY:-}" ]; then
	if ! command -v Xvfb >/dev/null 2>&1; then
		DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb >/dev/null; }
	fi
	export DISPLAY=${PRODAJA_DISPLAY:-:99}
	if ! pgrep -f "Xvfb $DISPLAY " >/dev/null 2>&1; then
		Xvfb "$DISPLAY" -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 &
		sleep 2
	fi
fi

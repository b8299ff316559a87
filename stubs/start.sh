#!/usr/bin/env bash
# The start command (the host's part): builds the app, starts the API stand-in on 127.0.0.1 and the
# app in Robolectric — the launcher, or the activity the manifest routes the given xsj:// link to —
# waits for the screen's requests, writes target/screen.png and prints the texts the screen shows.
# usage: stubs/start.sh [xsj://host?param=value] [phone:password]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dxsj.link="${1:-}" -Dxsj.signin="${2:-}" \
  -Dsurefire.printSummary=false | grep -v -e "^\[" -e "^$" -e "^WARNING" || true

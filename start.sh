#!/usr/bin/env bash
# Builds the game, starts the stand-in score server on this machine and the game in
# MicroEmulator's window with a 128x128 screen, pointed at that server.
set -euo pipefail
cd "$(dirname "$0")"
port="${SCORE_PORT:-8642}"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/cp.txt
java -cp target/classes scoreserver.ScoreServer "$port" &
server=$!
trap 'kill $server' EXIT
java -Dbugs.scoreServer="http://127.0.0.1:$port" -cp "target/classes:$(cat target/cp.txt)" \
    org.microemu.app.Main --resizableDevice 128 128 Bugs_Bomber_NK_128x128

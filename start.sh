#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's window with a 128x128 screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.Main --resizableDevice 128 128 Bugs_Bomber_NK_128x128

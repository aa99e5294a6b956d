#!/usr/bin/env bash
# The start command: builds, starts the local server and the app under Robolectric (its host
# here) from the manifest's launcher intent, then reads commands from standard input (README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.cp </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
    --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:$(cat target/test.cp)" ca.cyletra.android.run.RunApp

#!/usr/bin/env bash
# The start: builds the app, then runs it in Robolectric beside the stub server on this machine,
# reading one command a line from standard input (see stubs/server/host/AppStart.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/start-classpath.txt -Dmdep.includeScope=test < /dev/null >&2
export HADI_STUB_PORT=${HADI_STUB_PORT:-18321}
export HADI_BASE_URL=${HADI_BASE_URL:-http://127.0.0.1:$HADI_STUB_PORT/}
export HADI_MEDIA_URL=${HADI_MEDIA_URL:-http://127.0.0.1:$HADI_STUB_PORT/}
export HADI_CLIENT_NAME=${HADI_CLIENT_NAME:-hadi_client}
export HADI_VIDEO_KEY=${HADI_VIDEO_KEY:-stub-video-key-1}
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
    -Djdk.net.hosts.file=stubs/hosts \
    -cp "target/test-classes:target/classes:target/aar-test-classes:$(cat target/start-classpath.txt)" \
    host.AppStart

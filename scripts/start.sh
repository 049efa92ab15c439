#!/usr/bin/env bash
# The README's start: builds, then runs the backend stand-in and the app in its host, Robolectric.
# `start.sh server` runs the backend stand-in alone, until stopped.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
main=com.bm.sdhomemaking.Start
[ "$1" = server ] && main=backend.BackendServer
mvn -q -B -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="$HOME/.m2/repository" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" $main

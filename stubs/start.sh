#!/usr/bin/env bash
# Starts the app the way its users run it: builds if needed, starts the backend stand-in on 127.0.0.1,
# then runs the app under Robolectric through the device stand-in (standin.device.DeviceHost), which
# reads commands from standard input: screen, click, type, back, wait, shot, unity (see README).
# Arguments go to the backend stand-in, e.g. --iscutlogin=1. The server's console goes to standard error
# and to target/standin-server.log.
set -e
cd "$(dirname "$0")/.."
built=target/start.built
if [ ! -f $built ] || [ -n "$(find -L pom.xml src stubs -newer $built -print -quit)" ]; then
    mvn -q -B test-compile >&2
    touch $built
fi
if [ ! -f target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
    mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
fi
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$cp" standin.server.StandInServer "$@" > >(tee target/standin-server.log >&2) 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr -Drobolectric.bindRealServices=true \
    -cp "$cp" standin.device.DeviceHost

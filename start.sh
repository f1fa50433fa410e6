#!/usr/bin/env bash
# Starts the backend stand-in on 127.0.0.1 and the app's launcher under Robolectric, and prints its screen.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-18080}
java stubs/server/backend/BackendServer.java "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dbackend.port="$port"

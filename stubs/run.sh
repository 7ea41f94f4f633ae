#!/usr/bin/env bash
# Starts the Xlet as a Blu-ray player does: builds the disc (target/disc), starts the stand-in
# update server and runs the stand-in player from the Xlet's unpacked jar, target/classes.
# Usage: bash stubs/run.sh [player settings] [server package folder, or - for no server]
#                          [package version] [seconds before the server answers] [bytes a second it sends]
set -e
cd "$(dirname "$0")/.."
settings=$(realpath "${1:-stubs/player.properties}")
package=${2:-stubs/server/update}
port=${PORT:-8089}
mvn -B -q -DskipTests package
classpath="$PWD/target/classes:$(cat target/classpath.txt)"
if [ "$package" != - ]; then
  java -cp "$classpath" standin.UpdateServer "$port" "$(realpath "$package")" "${3:-1}" "${4:-0}" "${5:-0}" &
  trap "kill $!" EXIT
  until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
fi
cd target/classes
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$classpath" standin.Player "$settings"

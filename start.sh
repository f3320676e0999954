#!/usr/bin/env bash
# Starts the app: the API server stand-in on a free loopback port, then the app under
# Robolectric (src/start/java/.../AppStart.java), which prints each screen it reaches.
#
# Usage: ./start.sh [signed-out|signed-in|facebook|google|normal|push-category|push-artist|push-album] [MAVEN_OPTION...]
# The mode may also come from START_MODE (default signed-out). Options after the mode go to
# Maven, e.g. -Dtarget.dir=/tmp/start-target for a build folder of one's own.
set -euo pipefail
cd "$(dirname "$0")"

MODES="signed-out|signed-in|facebook|google|normal|push-category|push-artist|push-album"
mode="${START_MODE:-signed-out}"
if [ $# -gt 0 ] && [ "${1#-}" = "$1" ]; then
    mode="$1"
    shift
fi
case "|$MODES|" in
    *"|$mode|"*) ;;
    *) echo "usage: $0 [$MODES] [MAVEN_OPTION...]" >&2; exit 2 ;;
esac

# Pictures of the screens need Robolectric's native graphics, which ships for Linux x86_64 and macOS.
case "$(uname -s)/$(uname -m)" in
    Linux/x86_64|Darwin/*) graphics=NATIVE ;;
    *) graphics=LEGACY ;;
esac

work="$(mktemp -d)"
server=""
stop() {
    if [ -n "$server" ]; then
        kill "$server" 2>/dev/null || true
        wait "$server" 2>/dev/null || true
    fi
    if [ -s "$work/server.log" ]; then
        echo "API server log:"
        sed 's/^/  /' "$work/server.log"
    fi
    rm -rf "$work"
}
trap stop EXIT
trap 'exit 130' INT TERM

port="$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')"
python3 stubs/server/api_server.py "$port" >"$work/server.out" 2>"$work/server.log" &
server=$!
for _ in $(seq 100); do
    grep -q '^listening on ' "$work/server.out" && break
    if ! kill -0 "$server" 2>/dev/null; then
        echo "the API server did not start" >&2
        exit 1
    fi
    sleep 0.1
done
url="$(sed -n 's/^listening on \(http:[^ ]*\).*/\1/p' "$work/server.out" | head -n 1)"
if [ -z "$url" ]; then
    echo "the API server did not report it was listening within 10 s" >&2
    exit 1
fi

mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapi.url="$url/api.php" -Dstart.mode="$mode" -Drobolectric.graphicsMode="$graphics" "$@"

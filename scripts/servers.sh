#!/usr/bin/env bash
# The servers of this machine for the start (README): the backend stand-in (stubs/backend) on
# 127.0.0.1:$BACKEND_PORT (8080), its data kept under target/backend between runs, and prosody
# when stubs/xmpp/prosody.sh sets it up. Usage: scripts/servers.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
port=${BACKEND_PORT:-8080}
pidfile=target/backend.pid

running() {
  [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null
}

case "${1:-}" in
start)
  # prosody first: the backend makes its accounts there when it starts
  if [ -f stubs/xmpp/prosody.sh ]; then
    bash stubs/xmpp/prosody.sh start
  fi
  if running; then
    echo "backend: already running (pid $(cat "$pidfile"))"
  else
    [ -f target/classes/backend/Backend.class ] || mvn -q -B compile
    gson_version=$(sed -n 's|.*<artifactId>gson</artifactId><version>\([^<]*\)</version>.*|\1|p' pom.xml)
    gson=~/.m2/repository/com/google/code/gson/gson/$gson_version/gson-$gson_version.jar
    mkdir -p target/backend
    # where prosody is, as stubs/xmpp/prosody.sh starts it (the same environment)
    nohup java -Duser.timezone=Asia/Shanghai -Dbackend.xmpp_domain="${XMPP_DOMAIN:-oncon.local}" -Dbackend.xmpp_port="${XMPP_PORT:-5222}" \
      -Dbackend.xmpp_http_port="${XMPP_HTTP_PORT:-5280}" -cp "target/classes:$gson" backend.Backend "$port" target/backend >>target/backend.log 2>&1 &
    echo $! >"$pidfile"
    for _ in $(seq 50); do
      (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
      running || { tail -20 target/backend.log; echo "backend: did not start"; exit 1; }
      sleep 0.2
    done
    echo "backend: http://127.0.0.1:$port (pid $(cat "$pidfile")), data target/backend, log target/backend.log"
  fi
  ;;
stop)
  if [ -f stubs/xmpp/prosody.sh ]; then
    bash stubs/xmpp/prosody.sh stop
  fi
  if running; then
    pid=$(cat "$pidfile")
    kill "$pid"
    for _ in $(seq 50); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 0.1
    done
    echo "backend: stopped"
  fi
  rm -f "$pidfile"
  ;;
*)
  echo "usage: $0 start|stop" >&2
  exit 2
  ;;
esac

#!/usr/bin/env bash
# The IM engine's XMPP server: Debian's prosody, run as a plain process (not the system service)
# with the config and module beside this script and its data, pid, log, certificate and the Java
# trust store for that certificate under target/xmpp/.
#   stubs/xmpp/prosody.sh start|stop
# Environment: XMPP_DOMAIN (oncon.local), XMPP_PORT (5222), XMPP_HTTP_PORT (5280); the tests and
# the backend read the same values as backend.xmpp_domain/_port/_http_port (pom.xml).
set -euo pipefail
cd "$(dirname "$0")/../.."
root=$PWD
dir=$root/target/xmpp
export ONCON_XMPP_DIR=$dir ONCON_XMPP_STUBS=$root/stubs/xmpp
export ONCON_XMPP_DOMAIN=${XMPP_DOMAIN:-oncon.local}
export ONCON_XMPP_PORT=${XMPP_PORT:-5222} ONCON_XMPP_HTTP_PORT=${XMPP_HTTP_PORT:-5280}
pidfile=$dir/prosody.pid

running() {
  [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null
}

start() {
  if ! command -v prosody >/dev/null || ! command -v openssl >/dev/null; then
    apt-get update
    apt-get install -y prosody openssl
    # the package may start its system service: this one runs on its own
    invoke-rc.d prosody stop >/dev/null 2>&1 || true
  fi
  if running; then
    echo "prosody already running (pid $(cat "$pidfile"))"
    return
  fi
  mkdir -p "$dir/data" "$dir/certs"
  local cert=$dir/certs/$ONCON_XMPP_DOMAIN
  if [ ! -f "$cert.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$ONCON_XMPP_DOMAIN" \
      -addext "subjectAltName=DNS:$ONCON_XMPP_DOMAIN,DNS:conference.$ONCON_XMPP_DOMAIN,DNS:localhost,IP:127.0.0.1" \
      -keyout "$cert.key" -out "$cert.crt" 2>/dev/null
    rm -f "$dir/truststore.p12"
  fi
  if [ ! -f "$dir/truststore.p12" ]; then
    keytool -importcert -noprompt -alias oncon-xmpp -file "$cert.crt" -storetype PKCS12 \
      -keystore "$dir/truststore.p12" -storepass changeit >/dev/null 2>&1
  fi
  local port
  for port in "$ONCON_XMPP_PORT" "$ONCON_XMPP_HTTP_PORT"; do
    if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
      echo "port $port is taken by another program" >&2
      exit 1
    fi
  done
  setsid prosody --config "$root/stubs/xmpp/prosody.cfg.lua" -F >>"$dir/prosody.out" 2>&1 </dev/null &
  local pid=$!
  for _ in $(seq 1 50); do
    kill -0 "$pid" 2>/dev/null || break
    if (exec 3<>"/dev/tcp/127.0.0.1/$ONCON_XMPP_PORT") 2>/dev/null \
        && (exec 3<>"/dev/tcp/127.0.0.1/$ONCON_XMPP_HTTP_PORT") 2>/dev/null; then
      echo "prosody on 127.0.0.1:$ONCON_XMPP_PORT (HTTP $ONCON_XMPP_HTTP_PORT), domain $ONCON_XMPP_DOMAIN, data in $dir"
      return
    fi
    sleep 0.2
  done
  echo "prosody did not start; see $dir/prosody.log and $dir/prosody.out" >&2
  exit 1
}

stop() {
  if running; then
    local pid
    pid=$(cat "$pidfile")
    kill "$pid"
    for _ in $(seq 1 50); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 0.2
    done
  fi
  rm -f "$pidfile"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

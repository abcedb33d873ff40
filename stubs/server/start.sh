#!/usr/bin/env bash
# Part of the stand-in backend for tests/dev (stand-in for the app's real api.php backend): builds it and (re)starts it
# in the background on 127.0.0.1:443 and :80. Log target/server.log, pid target/server.pid.
# Ports below 1024: run as root.
set -e
cd "$(dirname "$0")/../.."
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

bash stubs/server/keystore.sh
rm -rf target/server && mkdir -p target/server
javac -nowarn -encoding UTF-8 -d target/server stubs/server/src/server/*.java

# A stand-in server from an earlier build (of this or another checkout) is stopped: its certificate may differ.
if pkill -f 'server.Server$'; then
  for _ in $(seq 100); do { up 443 || up 80; } || break; sleep 0.2; done
fi

setsid nohup java -cp target/server server.Server >target/server.log 2>&1 </dev/null &
echo $! >target/server.pid
for _ in $(seq 100); do
  kill -0 "$(cat target/server.pid)" 2>/dev/null || break
  grep -q "listening on" target/server.log && up 443 && up 80 && { echo "stand-in server running (pid $(cat target/server.pid), log target/server.log)"; exit 0; }
  sleep 0.2
done
echo "stand-in server did not start:" >&2
tail -n 30 target/server.log >&2
exit 1

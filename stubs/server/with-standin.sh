#!/bin/bash
# Runs CMD... with the backend stand-in (StandIn.java, data from seed.json) up on 127.0.0.1:443,
# then stops it and exits with CMD's code. Makes, in stubs/server/run/ (git-ignored), when
# missing or out of date: the stand-in's key pair and self-signed certificate (SAN = every host
# the app calls), the PKCS12 trust store (password changeit), the hosts file for
# -Djdk.net.hosts.file, and the compiled server. The server writes run/standin.log, and, one JSON
# object a line, run/mail.log (mails) and run/devices.log (device registrations).
# Port 443 needs root.  Example: bash stubs/server/with-standin.sh mvn -B test
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="$HERE/run"
mkdir -p "$RUN"

NAMES="appbackend.example app-backend.example backend.example portal.example chat-service.example
contosoapps.example travelhub.example travelapp.example travel-app.example travel-docs.example
travelportal.example downloads.example api.example api.travel-backend.example api.openweathermap.org
openweathermap.org northwindtours.example acmetours.example"
HOSTS="127.0.0.1 $(echo $NAMES)
127.0.0.1 localhost $(hostname 2>/dev/null || cat /etc/hostname)"

if [ ! -f "$RUN/truststore.p12" ] || [ ! -f "$RUN/standin.p12" ] || [ "$(cat "$RUN/hosts" 2>/dev/null)" != "$HOSTS" ]; then
  rm -f "$RUN/standin.p12" "$RUN/standin.crt" "$RUN/truststore.p12"
  SAN="$(for n in $NAMES; do printf 'dns:%s,' "$n"; done)dns:localhost,ip:127.0.0.1"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend.example" \
    -ext "SAN=$SAN" -keystore "$RUN/standin.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias standin -keystore "$RUN/standin.p12" -storepass changeit -rfc -file "$RUN/standin.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias standin -file "$RUN/standin.crt" -keystore "$RUN/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  printf '%s\n' "$HOSTS" > "$RUN/hosts"
fi

if [ ! -f "$RUN/classes/StandIn.class" ] || [ "$HERE/StandIn.java" -nt "$RUN/classes/StandIn.class" ]; then
  rm -rf "$RUN/classes"
  javac -nowarn -d "$RUN/classes" "$HERE/StandIn.java"
fi

if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
  echo "with-standin: 127.0.0.1:443 is already in use (another stand-in running?)" >&2
  exit 1
fi
rm -rf "$RUN/uploads"   # files sent by earlier runs: each run starts from the seed
java -Djava.awt.headless=true -cp "$RUN/classes" StandIn "$HERE/seed.json" "$RUN" 443 > "$RUN/standin.log" 2>&1 &
SPID=$!
trap 'kill $SPID 2>/dev/null || true; wait $SPID 2>/dev/null || true' EXIT
for i in $(seq 1 150); do
  if ! kill -0 $SPID 2>/dev/null; then echo "with-standin: the stand-in died:" >&2; cat "$RUN/standin.log" >&2; exit 1; fi
  if grep -q 'listening' "$RUN/standin.log" 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then break; fi
  sleep 0.2
done
echo "with-standin: stand-in ready (pid $SPID, log $RUN/standin.log)" >&2

set +e
"$@"
RC=$?
exit $RC

#!/usr/bin/env bash
# Makes the stand-in backend's certificate (once): a PKCS12 key store that the server serves
# and the app's JVM trusts. Its host names are those of stubs/hosts.
cd "$(dirname "$0")"
[ -f keystore.p12 ] && exit 0
san=$(grep -v '^#' ../hosts | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext "SAN=$san,ip:127.0.0.1" -keystore keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null

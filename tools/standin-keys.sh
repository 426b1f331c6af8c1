#!/usr/bin/env bash
# Makes the stand-in server's key pair (target/standin/server.p12, self-signed, naming every host in
# stubs/server/hosts) and a trust store holding its certificate (target/standin/truststore.p12) for
# the JVMs that call it. Nothing here is committed; it runs at build time (pom.xml) and before the start.
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/standin
P=standin
K=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
[ -f $D/truststore.p12 ] && [ $D/truststore.p12 -nt stubs/server/hosts ] && exit 0
rm -rf $D && mkdir -p $D
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/server/hosts)
$K -genkeypair -keystore $D/server.p12 -storetype PKCS12 -storepass $P -alias standin -keyalg RSA \
  -keysize 2048 -validity 365 -dname "CN=stand-in server" -ext "SAN=$san" >/dev/null 2>&1
$K -exportcert -keystore $D/server.p12 -storepass $P -alias standin -file $D/server.cer >/dev/null 2>&1
$K -importcert -noprompt -keystore $D/truststore.p12 -storetype PKCS12 -storepass $P -alias standin \
  -file $D/server.cer >/dev/null 2>&1

#!/bin/sh
# Makes the stand-in server's self-signed certificate (stubs/server/standin/StandInServer, port 443)
# under target/standin/: server.p12 (its key) and truststore.p12 (the certificate as a trusted entry,
# for -Djavax.net.ssl.trustStore=target/standin/truststore.p12 -Djavax.net.ssl.trustStorePassword=standin).
# Idempotent: does nothing when both stores are there.
set -e
cd "$(dirname "$0")/.."
dir=target/standin
pass=standin
[ -f $dir/server.p12 ] && [ -f $dir/truststore.p12 ] && exit 0
mkdir -p $dir
rm -f $dir/server.p12 $dir/truststore.p12 $dir/server.crt
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=www.portal.example" \
  -ext "SAN=dns:www.portal.example,dns:api.pf.market.portal.example,dns:*.portal.example,dns:*.gamehub.portal.example,dns:sp.api.gamehub-jp.example,dns:beacon.service.example" \
  -storetype PKCS12 -keystore $dir/server.p12 -storepass $pass
keytool -exportcert -rfc -alias standin -keystore $dir/server.p12 -storepass $pass -file $dir/server.crt
keytool -importcert -noprompt -alias standin -file $dir/server.crt \
  -storetype PKCS12 -keystore $dir/truststore.p12 -storepass $pass

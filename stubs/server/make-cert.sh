#!/bin/sh
# Stand-in server (stubs/server): makes its key pair ($1, e.g. target/server.p12) and a trust store holding
# only its certificate ($2, e.g. target/trust.p12), both PKCS12 with password "changeit"; skipped if both exist.
set -e
KEY=$1
TRUST=$2
[ -f "$KEY" ] && [ -f "$TRUST" ] && exit 0
rm -f "$KEY" "$TRUST"
mkdir -p "$(dirname "$KEY")" "$(dirname "$TRUST")"
keytool -genkeypair -alias smartcan -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=smartcan stand-in" \
    -ext SAN=dns:www.smartcan.example,dns:smartcan.example,dns:www.app-server.example,dns:server.example,dns:recycle-server.example,dns:api.weixin.qq.com,dns:localhost \
    -storetype PKCS12 -keystore "$KEY" -storepass changeit -keypass changeit
keytool -exportcert -alias smartcan -keystore "$KEY" -storepass changeit \
    | keytool -importcert -noprompt -alias smartcan -storetype PKCS12 -keystore "$TRUST" -storepass changeit

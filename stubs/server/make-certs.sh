#!/bin/sh
# Stand-in for the web services the app calls (openapi.naver.com, raw.githubusercontent.com,
# files.example); used only for local runs and tests.
# Usage: make-certs.sh OUTDIR -> OUTDIR/server.p12, trust.p12, stub.pem, hosts (all passwords "stubpass").
set -e
OUT=${1:?usage: make-certs.sh OUTDIR}
[ -f "$OUT/server.p12" ] && exit 0
mkdir -p "$OUT"
rm -f "$OUT/trust.p12" "$OUT/stub.pem"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=stub \
  -ext SAN=dns:openapi.naver.com,dns:raw.githubusercontent.com,dns:files.example \
  -validity 3650 -storetype PKCS12 -keystore "$OUT/server.p12" -storepass stubpass -keypass stubpass
keytool -exportcert -rfc -alias stub -keystore "$OUT/server.p12" -storepass stubpass -file "$OUT/stub.pem"
keytool -importcert -noprompt -alias stub -file "$OUT/stub.pem" \
  -storetype PKCS12 -keystore "$OUT/trust.p12" -storepass stubpass
printf '127.0.0.1 openapi.naver.com raw.githubusercontent.com files.example\n127.0.0.1 localhost\n' > "$OUT/hosts"

#!/usr/bin/env bash
# Makes the stand-in servers' TLS key (server.p12) and the store the app's JVM trusts (trust.p12), in the folder
# given (default target/stubs): one self-signed certificate whose SAN holds every name in stubs/hosts and
# *.s3.amazonaws.com. Password "changeit" for both. Run by the pom before the tests.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
out="${1:-$here/../target/stubs}"
[ -f "$out/trust.p12" ] && exit 0
mkdir -p "$out"
san="dns:*.s3.amazonaws.com"
for name in $(grep -v '^#' "$here/hosts" | awk '{for (i = 2; i <= NF; i++) print $i}'); do san="$san,dns:$name"; done
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias stand-in -keystore "$out/server.p12" -storepass changeit -file "$out/stand-in.crt"
keytool -importcert -noprompt -alias stand-in -file "$out/stand-in.crt" -storetype PKCS12 -keystore "$out/trust.p12" -storepass changeit

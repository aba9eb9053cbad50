#!/usr/bin/env bash
# Runs LorviVexWI as its users do: an applet in IcedTea-Web (the browser's applet container),
# loaded from the device stand-in (stubs/java/devicestub/DeviceStandIn.java) on this machine.
#   bash stubs/run-applet.sh [trusted-certs|server-certs] [port] [stand-in options, e.g. --disabled 1]
# Needs the Debian packages icedtea-netx and openssl, and a display (DISPLAY).
set -euo pipefail
cd "$(dirname "$0")/.."
app_id=${1:-trusted-certs}
port=${2:-8080}
shift $(( $# < 2 ? $# : 2 ))

# the applet's classes, resources and dependencies in one signed jar
mvn -q -DskipTests package dependency:copy-dependencies -DincludeScope=runtime
work=target/applet
rm -rf "$work" && mkdir -p "$work/classes"
for dep in target/dependency/*.jar; do (cd "$work/classes" && jar xf "../../../$dep"); done
rm -f "$work"/classes/META-INF/*.SF "$work"/classes/META-INF/*.RSA "$work"/classes/META-INF/*.DSA "$work"/classes/META-INF/MANIFEST.MF
cp -r target/classes/. "$work/classes/"
printf 'Permissions: all-permissions\nApplication-Name: LorviVexWI\n' > "$work/manifest.txt"
jar cfm "$work/lorvivexwi.jar" "$work/manifest.txt" -C "$work/classes" .
keytool -genkeypair -keystore "$work/keystore.p12" -storetype PKCS12 -storepass changeit -alias applet \
        -keyalg RSA -keysize 2048 -dname CN=LorviVexWI -validity 30 >/dev/null 2>&1
jarsigner -keystore "$work/keystore.p12" -storepass changeit "$work/lorvivexwi.jar" applet >/dev/null

# the device stand-in, then the applet in IcedTea-Web (cache cleared so the new jar is used)
java stubs/java/devicestub/DeviceStandIn.java --port "$port" --jar "$work/lorvivexwi.jar" "$@" &
device=$!
trap 'kill $device' EXIT
sleep 3
javaws -Xclearcache >/dev/null 2>&1 || true
# with no browser on the machine, IcedTea-Web's own HTML viewer shows the help page
export BROWSER=${BROWSER:-INTERNAL-HTML}
javaws -Xnofork -Xtrustall "http://127.0.0.1:$port/lorvivex/$app_id.jnlp"

#!/usr/bin/env bash
# Starts FlyShpargalka in MicroEmulator's phone window, with the stand-ins from stubs/: the vendor's
# list server on this machine, reached through the JVM's proxy settings, and the phone's SMS.
# More emulator options may follow, such as --rms memory.
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package
port=${LIST_SERVER_PORT:-8097}
java -cp target/FlyShpargalka-stubs.jar vendor.ListServer "$port" stubs/new-lists.txt &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
  -cp target/FlyShpargalka-stubs.jar:target/microemulator.jar org.microemu.app.Main \
  --device org/microemu/device/default/canvas-top.xml \
  --propertiesjad FlyShpargalka.jad --appclasspath target/FlyShpargalka.jar read.FlyShpargalka "$@"

#!/usr/bin/env bash
# Builds the game when needed and runs it in MicroEmulator on a 240x320 screen. Starts, when they
# are not running yet, the score and invite stand-in (stubs/ScoreServer.java, port 8765) and
# BlueCove's emulated Bluetooth server (RMI, port 8090). Run it twice for two players.
set -e
cd "$(dirname "$0")"
if [ ! -f target/game.jar ] || [ -n "$(find src stubs pom.xml -newer target/game.jar)" ]; then
    mvn -q package -DskipTests
fi
CP=$(cat target/classpath.txt)
listening() { (exec 3<>"/dev/tcp/localhost/$1") 2>/dev/null; }
if ! listening 8765; then
    nohup java stubs/ScoreServer.java 8765 >target/score-server.log 2>&1 &
fi
if ! listening 8090; then
    nohup java -cp "$CP" com.intel.bluetooth.emu.EmuServer >target/bluetooth-server.log 2>&1 &
fi
for i in $(seq 50); do
    listening 8765 && listening 8090 && break
    sleep 0.2
done
exec java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -cp "$CP" \
    org.microemu.app.Main --resizableDevice 240 320 --quit \
    --appclasspath target/game.jar --propertiesjad target/game.jad MainMidlet

#!/bin/sh
# Starts the scale program (BizerbaMainEntry) in the working folder app/ with the stand-in scale
# of stubs/scale in place of the real scale and its tools. Build first (mvn -B package
# -DskipTests). The stand-in's tables are app/scale/BOKA, PLST and COST (see README).
cd "$(dirname "$0")/../.." || exit 1
root=$(pwd)
mkdir -p app/device app/scale
# The reader runs device/bokastart.bat through /bin/sh: it must be executable, swcwin.exe on PATH.
[ -f app/device/bokastart.bat ] || : > app/device/bokastart.bat
chmod +x app/device/bokastart.bat
cd app || exit 1
PATH="$root/app/device:$PATH" exec java -cp "$root/target/bizerbabs800.jar:$root/target/lib/*:$root/stubs/scale" \
  pl.com.galnolix.bizerbabs800.main.BizerbaMainEntry

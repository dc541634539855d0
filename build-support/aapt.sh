#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources for aapt) and makes R for
# the app, its view package and each AAR's package, plus target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-unpacked
RES=()
PKGS=com.ixrorex.ixrorex.view
for aar in $T/aar/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes
  fi
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_

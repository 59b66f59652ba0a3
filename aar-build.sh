#!/usr/bin/env bash
# Runs in Maven's generate-sources (see BUILD-NOTES): unpacks the AARs, makes them readable to aapt v1,
# makes R and the resource apk with Debian's aapt, and puts the AARs' classes on the class path.
# Usage: bash aar-build.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; framework=$2
un=$target/aar-unpacked
mkdir -p "$un" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$target"/aar/*.aar; do
  d=$un/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      rm -rf "$d"/res/*-v3? "$d"/res/*-v4?
      find "$d/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e '
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
        s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
        s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
      find "$d/res" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes"; done
  fi
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
  fi
done
for aar in "$target"/aar-test/*.aar; do
  [ -f "$target/aar/$(basename "$aar")" ] && continue
  d=$un/test-$(basename "$aar" .aar)
  [ -d "$d" ] && continue
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

#!/bin/bash
# Runs in generate-sources (exec-maven-plugin): unpacks the AARs' classes into target/classes, copies
# src/main/java less the staged list (argument 1) into target/staged-src, and runs Debian's aapt over
# src/main/res and the AARs' resources to make R and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aars $T/generated-sources/aapt

# 1. AARs: classes.jar and libs/*.jar into target/classes, res/ kept for aapt
res_args=(); pkgs="com.albeno.sdk:com.yixun.chat"
IFS=':' read -ra AARS <<< "$(cat $T/aars.txt)"
for aar in "${AARS[@]}"; do
  [ -f "$aar" ] || continue
  name=$(echo "${aar#*/repository/}" | tr '/' '_')
  d=$T/aars/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ ! -f "$j" ] || { unzip -q -o "$j" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done

# 2. sources less the staged list
rm -rf $T/staged-src; mkdir -p $T/staged-src
cp -r src/main/java/. $T/staged-src/
printf '%s\n' "${1:-}" | sed 's/#.*//' | while read -r f; do
  if [ -n "$f" ]; then rm -f "$T/staged-src/$f"; fi
done

# 3. R and the resource apk
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/aapt; mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FW -J $T/generated-sources/aapt -F $T/resources.ap_ --extra-packages "$pkgs"
find $T/generated-sources/aapt -name Manifest.java -delete

#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, runs Debian's aapt on
# src/main/res merged with their resources (R.java for the app and each library package, and the
# resource APK Robolectric loads), and puts the AARs' classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
  dir=target/aars/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qq -o "$aar" -d "$dir"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -d target/classes
  done
done
rm -f target/classes/META-INF/MANIFEST.MF
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
# The test-only AARs (androidx.test) go into target/test-classes.
for aar in target/test-aars/*.aar; do
  dir=target/test-aars/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" target/test-classes && unzip -qq -o "$aar" -d "$dir"
  unzip -qq -o "$dir/classes.jar" -d target/test-classes
done
rm -f target/test-classes/META-INF/MANIFEST.MF

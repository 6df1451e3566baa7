#!/usr/bin/env bash
# Run by Maven: unpacks the AARs' classes, builds the resource apk and R classes with aapt, points Robolectric at the apk.
set -e
cd "$(dirname "$0")"
t=$PWD/target cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p "$t/r" "$t/x/assets" "$t/classes/com/android/tools"
res=() pk=()
for a in "$t"/aar/*.aar; do
  d=$t/x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res") && pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
sed -i '/"android:lStar"/d; s/<id name=/<item type="id" name=/' "$t"/x/*/res/values/values.xml
cp -r src/main/assets/. $cap/assets/. "$t/x/assets"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S $cap/res "${res[@]}" -A "$t/x/assets" \
  -J "$t/r" --custom-package com.getcapacitor.android --extra-packages "$(IFS=:; echo "${pk[*]}")" -F "$t/app.apk"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=eu.oblerel.app\n' \
  "$t/app.apk" "$PWD/src/main/AndroidManifest.xml" > "$t/classes/com/android/tools/test_config.properties"

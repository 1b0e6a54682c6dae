#!/usr/bin/env bash
# Unzips the AARs that Maven copied to target/aars (classes to target/aar-classes, res and manifests to
# target/aar/<name>), then has aapt make R for the app, the SDK, the design system and each library that reads
# its own R, and the resource APK that Robolectric loads (target/resources.ap_).
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
if [ ! -f $T/aar-classes/.stamp ] || [ -n "$(find $T/aars -newer $T/aar-classes/.stamp -name '*.aar')" ]; then
  rm -rf $T/aar $T/aar-classes && mkdir -p $T/aar $T/aar-classes
  for f in $T/aars/*.aar; do
    n=$(basename "$f" .aar); mkdir -p $T/aar/$n; unzip -q -o "$f" -d $T/aar/$n
    for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/aar-classes; done
  done
  touch $T/aar-classes/.stamp
fi
# Amplitude's and Stripe's resources do not link with aapt 1 (their classes need none of them).
res_args=(-S src/main/res); pkgs=(io.ralbetia io.ralbetia.ralbetia_android_design_system_module); assets=()
for d in $T/aar/*/; do
  n=$(basename "$d")
  case "$n" in android-sdk-*|stripe-android-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res_args[@]}" \
  "${assets[@]}" -I "$framework_res" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_

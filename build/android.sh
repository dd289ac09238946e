#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res/ into aapt) and runs Debian's aapt,
# which writes the R classes and the resources apk that Robolectric loads. Called by the pom.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OWN_PACKAGES="app.component:app.sdk.component:tech.cytetro.kit.ui"
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aars/unpacked
unpack() { # aar, class directory
  local name dir
  name=$(basename "$1" .aar); dir=$T/aars/unpacked/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qq -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  echo "$dir"
}
res_args=() packages=""
for aar in $T/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  dir=$(unpack "$aar" $T/classes)
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  fi
done
for aar in $T/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  unpack "$aar" $T/test-classes > /dev/null
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$OWN_PACKAGES$packages" \
  -F $T/resources.ap_
# stand-in native library "iconv" that BarcodeScanner loads (java.library.path in the tests)
mkdir -p $T/native
gcc -shared -fPIC -o $T/native/libiconv.so stubs/native/iconv.c
cfg=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p $cfg
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$PWD/$T/resources.ap_"
} > $cfg/test_config.properties

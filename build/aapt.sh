#!/usr/bin/env bash
# Called by Maven (generate-sources). Unpacks every AAR that the dependency plugin copied to target/aar/main and
# target/aar/test: classes.jar and libs/*.jar go onto the class path (target/classes, target/test-classes), res/ and assets/ go
# to aapt. Then Debian's aapt makes com.zalrotia.sdk2.R and each AAR's R, and the resources apk that Robolectric loads
# (named in test_config.properties).
set -euo pipefail
target=$(cd "$1" && pwd)
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
out="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$out" "$target/aar/x"

res_args=(-S "$base/src/main/res")
asset_args=()
packages=()
unpack() {  # unpack <aar> <classes dir>
  local aar=$1 into=$2 dir
  dir="$target/aar/x/$(basename "$aar" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$into" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ "$into" = "$target/classes" ]; then
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ] && asset_args+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
  return 0
}
for aar in "$target"/aar/main/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do  # the test scope's own AARs (androidx.test:monitor)
  [ -f "$aar" ] && [ ! -f "$target/aar/main/$(basename "$aar")" ] && unpack "$aar" "$target/test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
assets+=("${asset_args[@]}")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${assets[@]}" ${extra:+--extra-packages "$extra"} -J "$out" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.zalrotia.sdk2
PROPS

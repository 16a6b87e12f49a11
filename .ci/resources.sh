#!/usr/bin/env bash
# The resource step of the build: unpacks the AARs that Maven copied to <build>/aars (classes into
# <build>/classes, res/ beside them), compiles src/main/res and the manifest with aapt into R.java
# and a resource APK, and writes Robolectric's test_config.properties.
set -euo pipefail
build=$1; framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
build=$(cd "$build" && pwd)
gen=$build/generated-sources/r; unpacked=$build/aar-unpacked
mkdir -p "$gen" "$unpacked" "$build/classes/com/android/tools"
resargs=(); packages=()
for aar in "$build"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -s "$dir/classes.jar" ] && unzip -l "$dir/classes.jar" >/dev/null 2>&1 && unzip -q -o "$dir/classes.jar" -d "$build/classes" -x 'META-INF/*' 2>/dev/null
    for jar in "$dir"/libs/*.jar; do  # some AARs (Bugly) keep their classes here
      [ -s "$jar" ] && unzip -q -o "$jar" -d "$build/classes" -x 'META-INF/*' 2>/dev/null
    done
    # this aapt knows <item type="id" name="x"/> but not the newer <id name="x"/>
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resargs+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
[ -d "$root/src/main/assets" ] && resargs+=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${resargs[@]}" -I "$framework" -J "$gen" \
  -F "$build/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dratetix.passenger
PROPS

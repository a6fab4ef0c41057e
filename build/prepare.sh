#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar onto the class path (target/classes), runs Debian's
# aapt over the app's and the AARs' resources to make R and the resource table, and writes the
# Robolectric test config that points at them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}; mkdir -p $t/classes $t/aar-x $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs=(com.handmark.pulltorefresh.library)
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
p=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$p/src/main/AndroidManifest.xml
android_merged_resources=$p/src/main/res
android_merged_assets=$p/src/main/assets
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=com.weldarix.vshop
EOT

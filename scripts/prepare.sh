#!/usr/bin/env bash
# Build step (run by Maven in generate-sources; runs alone too, after Maven has unpacked the AARs):
# puts each AAR's classes onto the class path and has Debian's aapt make R and the resources apk
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aapt/r

# R for these packages is made too: the code imports them and the sources lack them.
pkgs=(android.support.design android.support.transition com.telnorio.calendarview net.sqlcipher)
res=()
[ -d src/main/res ] && res+=(-S src/main/res)
for a in $T/aars/*.aar; do
  name=$(basename "$a" .aar)
  d=$T/aar/$name
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  dest=$T/classes
  # the tests' AARs (Robolectric's) go to a folder of their own on the test class path
  case $name in *.monitor|*.espresso-idling-resource) dest=$T/test-aar-classes ;; esac
  if [ ! -f "$dest/.aar-$name" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit 11: the jar holds nothing but META-INF
      [ ! -f "$j" ] || unzip -qo "$j" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    touch "$dest/.aar-$name"
  fi
  [ "$dest" = $T/classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

# aapt writes into a folder of its own, and a file is copied over only where it differs: a build whose
# resources have not changed compiles nothing again, and a phone that runs meanwhile keeps its classes
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FW" \
  -J $T/aapt/r --extra-packages "$extra" -F $T/aapt/resources.ap_
update() { cmp -s "$1" "$2" || { mkdir -p "$(dirname "$2")"; cp "$1" "$2"; }; }
(cd $T/aapt/r && find . -name '*.java') | while read -r f; do update "$T/aapt/r/$f" "$T/generated-sources/r/$f"; done
update $T/aapt/resources.ap_ $T/resources.ap_

top=$(pwd)
cat > $T/aapt/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$T/resources.ap_
android_custom_package=com.ralreno.oncon
PROPS
update $T/aapt/test_config.properties $T/test-classes/com/android/tools/test_config.properties

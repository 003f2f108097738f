#!/bin/sh
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and makes R and the
# resource package with Debian's aapt. Run by Maven in the initialize phase: build/resources.sh TARGET
set -e
T="$1"
AAR="$T/aar"
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=""
PKGS="com.google.maps.android"
for a in "$AAR"/*.aar; do
  [ -f "$a" ] || continue
  d="${a%.aar}"
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -qo "$a")
  dest="$T/classes"
  case "$(basename "$a")" in androidx.test*|*junit*) dest="$T/test-aar-classes";; esac
  [ -f "$d/classes.jar" ] && (cd "$dest" && unzip -qo "$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "com.google.maps.android" ] && PKGS="$PKGS:$p"
  fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
EOP

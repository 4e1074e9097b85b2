#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, makes R.java for the
# app and each library package and the resources apk with Debian's aapt, and writes Robolectric's test_config.
# Usage: build-res.sh <target dir>
set -euo pipefail
T=$(cd "$1" && pwd)
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/aar-res" "$T/generated-sources/r" "$T/assets" "$T/lstar/res/values" \
  "$T/test-classes/com/android/tools"

RES_ARGS=()
PACKAGES=()
for file in "$T"/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar="$T/aar-unpacked/$name/"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    rm -rf "$T/aar-res/$name" && cp -r "$aar/res" "$T/aar-res/$name"
    # aapt 1 knows no <id name="x"/>: write it as an item of type id
    find "$T/aar-res/$name" -name 'values*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    RES_ARGS+=(-S "$T/aar-res/$name")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done

# android:lStar (API 31) is used by androidx.core but missing from API 29's framework-res: declare it in a second -I apk
cat > "$T/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$T/lstar/res/values/values.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -F "$T/lstar.apk" 2>&1 | { grep -v "beyond type entryCount" || true; }

IFS=: EXTRA="${PACKAGES[*]}"; unset IFS
aapt package -f -m -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" --auto-add-overlay \
  -I "$FRAMEWORK" -I "$T/lstar.apk" -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/resources.apk" 2>&1 | { grep -v "beyond type entryCount" || true; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_merged_assets=$T/assets
android_custom_package=jp.gr.java_conf.matchama.VoiceTimeSignal
PROPS

#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:copy-dependencies has copied
# every AAR to target/aar/main/ (compile scope) and target/aar/test/ (test scope).
# 1) puts each AAR's classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
# 2) runs aapt v1 over app res + all AAR res -> R.java for app, com.albevia.shared and every library package
# 3) writes target/test-classes/com/android/tools/test_config.properties for Robolectric (binary resources)
# 4) moves the unpacked org.json sources to the package that the code names, org.json.local
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
FW=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

# unzip (fast) if present, else the JDK's jar tool (one JVM start per archive: ~10x slower)
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
# unpack each copied .aar into a folder of the same name
for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; mkdir -p "${a%.aar}"; unz "$a" "${a%.aar}"
done
extract() { # $1 = unpacked-aar root, $2 = class output dir, $3 = root whose AARs to skip
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    [ -n "${3:-}" ] && [ -f "$3/$(basename "$d").aar" ] && continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unz "$j" "$2"
    done
  done
  return 0
}
extract "$T/aar/main" "$T/classes"
extract "$T/aar/test" "$T/test-classes" "$T/aar/main"   # test scope includes compile scope: skip those

# aapt v1 quirks in newer AAR values files:
#  <id name="x"/> is rejected ("Found tag id where item is expected") -> <item type="id" name="x"/>
#  <attr format="..." name="android:foo"/> inside declare-styleable -> "already defined": drop the format
for f in "$T"/aar/main/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
         -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
         -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' "$f"
done
#  a forward reference "@id/x" (defined later by "@+id/x") fails in aapt v1 -> "@+id/x"
for f in "$T"/aar/main/*/res/*/*.xml; do
  case "$f" in */res/values*) continue;; esac
  sed -i 's#"@id/#"@+id/#g' "$f"
done

RES=(-S "$BASE/src/main/res")
PKGS=com.albevia.shared
for d in "$T"/aar/main/*/; do
  [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ] && RES+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
GEN=$T/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN" "$T/assets"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${RES[@]}" \
  -A "$T/assets" -J "$GEN" --extra-packages "$PKGS" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.albevia.recover
PROPS
echo "android-res: $(echo "$PKGS" | tr ':' '\n' | wc -l) R packages, $(( ${#RES[@]} / 2 )) res dirs"

JSON=$T/generated-sources/json-local/org/json/local
rm -rf "$JSON"; mkdir -p "$JSON"
for f in "$T"/json-sources/org/json/*.java; do
  sed -e 's/^package org\.json;/package org.json.local;/' "$f" > "$JSON/$(basename "$f")"
done

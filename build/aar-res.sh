#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied and puts their classes on the class path
# (target/classes for main-scope AARs, target/test-classes for test-only ones), builds the law's
# data file (res/raw/name_of_your_law, a zip of the SQLite file made from src/main/data/law.sql),
# runs aapt once over the app's and the libraries' res, and writes the config Robolectric reads.
set -euo pipefail
B="$1"; T="$B/target"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
X="$T/aar-unpacked"; GEN="$T/generated-sources/aapt"; DATA="$T/generated-res"
rm -rf "$X" "$GEN" "$DATA"; mkdir -p "$X" "$GEN" "$DATA/raw" "$T/classes" "$T/test-classes/com/android/tools"
python3 "$B/build/make-data.py" "$B/src/main/data/law.sql" "$DATA/raw/name_of_your_law.zip"
res=(); pkgs=()
unpack() { # aar dest-classes-dir
  local a="$1" out="$2" n d p
  n=$(basename "$a" .aar); d="$X/$n"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-era AARs write <id name="x"/>; aapt 1 only knows <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    pkgs+=("$p")
  fi
  return 0
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] && continue
  unpack "$a" "$T/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" -S "$DATA" "${res[@]}" \
  -I "$FW" -J "$GEN" --custom-package app --extra-packages "$extra" \
  -F "$T/app-resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app-resources.ap_
P

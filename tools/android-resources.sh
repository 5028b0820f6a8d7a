#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs' classes onto the class paths,
# packs the app's and the AARs' resources with Debian's aapt into the apk that Robolectric loads,
# compiles the library R classes and checks that aapt gave every id of the committed R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar/x" "$T/gen-r" "$T/lstar"
mkdir -p "$T/aar/x" "$T/gen-r" "$T/lstar/res/values" "$T/classes" "$T/test-classes"

res_args=()
pkgs=()
unpack() { # aar file, classes folder, with resources (yes/no)
  local d="$T/aar/x/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ "$3" = yes ] || return 0
  if [ -d "$d/res" ]; then
    # aapt v1 knows only the long form of an id item.
    find "$d/res" -path '*values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/R.txt" ]; then
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes" yes; done
for a in "$T"/aar/all/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes" no
done

# android:lStar (API 31) is unknown to framework-res 29: a one-attribute "android" package
# with its real id stands in for it.
cat > "$T/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$T/lstar/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -F "$T/lstar.apk"

# aapt warns for each use of lStar that the stand-in package's short table lacks.
{ aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -I "$FW" -I "$T/lstar.apk" \
    -F "$T/cinema.ap_" -J "$T/gen-r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2>&1 1>&3 |
    { grep -v -e 'beyond type entryCount' -e 'entry count inconsistent' >&2 || true; }; } 3>&1

# The committed R.java stays the app's R: aapt must have given each of its ids the same value.
ids() {
  awk '/class [a-z_]+ *\{/ { match($0, /class [a-z_]+/); c = substr($0, RSTART + 6, RLENGTH - 6) }
       match($0, /[A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/) { e = substr($0, RSTART, RLENGTH); gsub(/ /, "", e); print c "." e }' "$1" | sort
}
missing=$(comm -23 <(ids src/main/java/com/cinema/tv/R.java) <(ids "$T/gen-r/com/cinema/tv/R.java"))
if [ -n "$missing" ]; then
  echo "aapt gave other ids than the committed R.java:" >&2
  echo "$missing" >&2
  exit 1
fi
rm "$T/gen-r/com/cinema/tv/R.java"
javac -nowarn -d "$T/classes" $(find "$T/gen-r" -name R.java)

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.cinema.tv\n' \
  "$PWD/$T/cinema.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"

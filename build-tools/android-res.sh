#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by exec-maven-plugin in generate-sources:
#   bash build-tools/android-res.sh <project.basedir> <project.build.directory>
# Reads (written just before by maven-dependency-plugin):
#   target/android/aars-main.txt   the compile+runtime AARs, ':'-separated, in Maven's order
#   target/android/aars-test.txt   all AARs incl. test scope (androidx.test:monitor, ...)
#   target/android/kotlin-android-extensions.jar
# Does:
#   1. unzips each AAR to target/android/aars/<name>/ and patches its res/ for aapt v1 (fix_res)
#   2. unzips its classes.jar (+ libs/*.jar) into target/classes, or target/test-classes for
#      test-only AARs: directories Maven already puts on the compile / test class path
#   3. relocates the kotlin-android-extensions plugin for the unshaded compiler (Relocate.java)
#   4. aapt: src/main/res + every AAR res/ -> target/android/resources.ap_ (Robolectric reads it)
#      and target/generated-sources/r/<app package>/R.java, then one R.java per AAR package
set -euo pipefail

BASE=${1:?basedir}
OUT=${2:?build dir}
SELF=${BASH_SOURCE[0]}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AND=$OUT/android
GEN=$OUT/generated-sources/r
APK=$AND/resources.ap_
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian's aapt: apt-get install -y aapt android-framework-res" >&2
  exit 1
}

read_list() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }
mapfile -t MAIN < <(read_list "$AND/aars-main.txt")
mapfile -t ALL < <(read_list "$AND/aars-test.txt")
mkdir -p "$AND/aars" "$OUT/classes" "$OUT/test-classes"

# AAR res/ is written for aapt2; rewrite the aapt2-only forms Debian's aapt (v1) rejects:
#   <id name="x"/>                        -> <item type="id" name="x"/>  (lifecycle 2.3, savedstate 1.1)
#   <attr format="..." name="android:x"/> -> <attr name="android:x"/>    (constraintlayout 2.x)
#   ="@id/x" before x's "@+id/x" in a layout -> ="@+id/x"               (material 1.4 layouts)
fix_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
}

unpack() { # <aar> <classes dir>; prints the unpacked dir; redoes it when the aar or this script changed
  local aar=$1 dest=$2 dir name
  name=$(basename "$aar" .aar); dir=$AND/aars/$name
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ] || [ "$SELF" -nt "$dir/.stamp" ] \
     || [ ! -f "$dest/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    fix_res "$dir/res"
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$dest"; fi
    done
    touch "$dir/.stamp" "$dest/.aar-$name"
  fi
  echo "$dir"
}

RES_ARGS=(-S "$BASE/src/main/res")   # leftmost wins: app first, then AARs in Maven's order
LIB_R=()                              # "<package>=<R.txt>" for each AAR with resources
declare -A IS_MAIN=()
for aar in "${MAIN[@]}"; do
  IS_MAIN[$aar]=1
  dir=$(unpack "$aar" "$OUT/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    LIB_R+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)=$dir/R.txt")
  fi
done
for aar in "${ALL[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  dir=$(unpack "$aar" "$OUT/test-classes")
  if [ -s "$dir/R.txt" ]; then echo "android-res.sh: WARNING test-only AAR has resources, not linked: $aar" >&2; fi
done

# kotlin-maven-plugin runs the unshaded kotlin-compiler; the plugin on Maven Central is built for
# kotlin-compiler-embeddable (org.jetbrains.kotlin.com.intellij.*): rewrite its class references
KAE=$AND/kotlin-android-extensions.jar KAE_OUT=$AND/kotlin-android-extensions-relocated.jar
if [ ! -f "$KAE_OUT" ] || [ "$KAE" -nt "$KAE_OUT" ]; then
  "${JAVA_HOME:+$JAVA_HOME/bin/}java" "$BASE/build-tools/Relocate.java" "$KAE" "$KAE_OUT"
fi

# aapt, unless nothing it reads changed since the last link
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "$MANIFEST" "$BASE/src/main/res" "$AND/aars-main.txt" \
     "$SELF" ${ASSETS:+"$BASE/src/main/assets"} -newer "$APK" -print -quit)" ]; then
  exit 0
fi
rm -rf "$GEN" "$APK" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" --extra-packages nl.selvoto.travelguide.app \
  -J "$GEN" --output-text-symbols "$AND" \
  -F "$APK.tmp"

# androidx.appcompat.R, com.google.android.material.R, ...: the names in that AAR's R.txt with the
# ids aapt gave them in the app's R.txt (aapt --extra-packages would instead copy the whole 2 MB
# app R into each of the 27 packages, and javac would take 10 s longer)
for entry in "${LIB_R[@]}"; do
  pkg=${entry%%=*}; txt=${entry#*=}
  out=$GEN/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    ($2 " " $3) in val {
      if (!($2 in body)) order[n++] = $2
      body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", $1, $3, val[$2 " " $3])
    }
    END {
      print "/* generated by build-tools/android-res.sh */\npackage " pkg ";\n\npublic final class R {"
      for (i = 0; i < n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
      print "}"
    }' "$AND/R.txt" "$txt" > "$out"
done
mv "$APK.tmp" "$APK"

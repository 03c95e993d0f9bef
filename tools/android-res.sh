#!/usr/bin/env bash
# Android resource step for the Maven-only build (run by exec-maven-plugin in generate-sources).
#  1. unpacks every .aar that maven-dependency-plugin copied to target/aar
#  2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes, so that
#     javac, kotlinc and surefire see the library classes (target/classes is on every classpath);
#     test-only AARs copied to target/aar-test go to target/test-classes
#  3. runs Debian's aapt over the app res/ + every AAR res/ to generate R.java for the app
#     package and for every library package, and a binary resources apk for Robolectric
#  4. writes com/android/tools/test_config.properties into target/test-classes, which is
#     how Robolectric (binary resources mode) finds the resources apk and the manifest.
#  0. stages src/main/java less tools/out-of-build.txt into target/app-src (the compile source root)
# Usage: android-res.sh <project.basedir> <project.build.directory> <app.package>
set -euo pipefail
BASE=$(cd "$1" && pwd)
OUT=$(mkdir -p "$2" && cd "$2" && pwd)
APP_PKG=$3
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
AARS=$OUT/aar
UNP=$OUT/aar-unpacked
CLASSES=$OUT/classes
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_
CFG=$OUT/test-classes/com/android/tools/test_config.properties

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res.sh: $FW not found (apt-get install android-framework-res)" >&2; exit 1; }

# unzip is much faster than one `jar xf` JVM per archive; fall back to the JDK's jar tool
extract() {  # extract <archive> <dest-dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
  rm -f "$2/META-INF/MANIFEST.MF"
}

# stage the app's sources: src/main/java less the files named in tools/out-of-build.txt
STAGE=$OUT/app-src
rm -rf "$STAGE" && mkdir -p "$STAGE" && cp -r "$BASE/src/main/java/." "$STAGE/"
sed -e 's/#.*//' -e '/^[[:space:]]*$/d' "$BASE/tools/out-of-build.txt" | while read -r f; do
  rm -f "$STAGE/com/DalveFen/Screens/$f"
done

rm -rf "$UNP" "$GEN"
mkdir -p "$UNP" "$GEN" "$CLASSES" "$(dirname "$CFG")"

res_args=()
pkgs=()
shopt -s nullglob
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$UNP/$name
  extract "$aar" "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    extract "$j" "$CLASSES"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 compatibility for AAR values written for aapt2:
    #  - <id name="x"/>                      -> <item type="id" name="x"/>
    #  - <attr format="float" name="android:alpha"/> inside declare-styleable: aapt1 rejects a
    #    format on an android: attribute reference ("has already been defined"); drop the format
    #  - <dimen name="x">30%</dimen> (material >= 1.5): aapt1 says "Fraction types not allowed";
    #    declare it as <item type="dimen" format="fraction">
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    #  - forward references "@id/x" to ids declared later with "@+id/x" (aapt2 accepts them,
    #    aapt1 says "No resource found"): turn them into "@+id/x" in layouts/xml
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    # an R class is only needed for libraries that ship resources (those are the only
    # packages whose classes reference their own R); aapt1 writes the FULL table into every
    # --extra-packages R.java (~2 MB each), so keep the list short
    pkgs+=("$pkg")
  fi
done
# test-only AARs (Robolectric's androidx.test:monitor etc.): classes only, into target/test-classes
mkdir -p "$OUT/test-classes"
for aar in "$OUT"/aar-test/*.aar; do
  dir=$UNP/test-$(basename "$aar" .aar)
  extract "$aar" "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    extract "$j" "$OUT/test-classes"
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")  # read with getAssets().open(...)
# App res first: with several -S the first match wins; --auto-add-overlay adds library-only resources.
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$APP_RES" "${res_args[@]}" \
  -I "$FW" --extra-packages "$extra" "${assets[@]}" \
  -J "$GEN" -F "$APK"

cat > "$CFG" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: R.java for $APP_PKG + ${#pkgs[@]} library packages, resources apk $APK"

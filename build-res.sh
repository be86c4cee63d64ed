#!/bin/bash
# Packages Android resources with Debian's aapt (v1) and makes the AAR classes
# usable by javac/surefire.  Called by exec-maven-plugin in generate-sources.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
set -euo pipefail
BASE=$1; OUT=$2
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# 0. explode the AARs that maven-dependency-plugin copied (the zip unarchiver does not know .aar)
for scope in main test; do
  rm -rf "$OUT/aars-$scope"; mkdir -p "$OUT/aars-$scope"
  for f in "$OUT/aar-files/$scope"/*.aar; do
    [ -f "$f" ] && unzip -qo "$f" -d "$OUT/aars-$scope/$(basename "$f" .aar)"
  done
  rm -rf "$OUT/aar-files/$scope"   # so copy-dependencies starts afresh next build (no stale versions)
done
# 0b. aapt2-only syntax in AAR values that aapt 1 rejects:
#   <id name="x"/>                        -> <item type="id" name="x"/>
#   <attr format="f" name="android:x"/>   -> <attr name="android:x"/>  (re-declared format of a framework attr)
find "$OUT/aars-main" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name=#<item type="id" name=#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
#   "@id/x" forward references (aapt 1 needs "@+id/x" before the id is declared)
find "$OUT/aars-main" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
# 1. AAR classes: main-scope AARs -> target/classes, test-scope AARs -> target/test-classes
unpack_jars() { # $1 = dir of unpacked AARs, $2 = destination
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done; return 0
}
unpack_jars "$OUT/aars-main" "$OUT/classes"
unpack_jars "$OUT/aars-test" "$OUT/test-classes"

# 2. one aapt run: app res first (wins), then every AAR's res as overlay;
#    R.java for the app package and for each library package that has symbols (R.txt)
res=(-S "$BASE/src/main/res"); pkgs=()
for d in "$OUT"/aars-main/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${res[@]}" "${assets[@]}" \
  -J "$GEN" "${extra[@]}" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
set +x
# 3. tell Robolectric (binary resources mode) where the packaged resources are
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.ixretro.tosee
PROPS

#!/usr/bin/env bash
# Called by the pom (generate-sources). Unpacks the AARs that Maven copied to target/aars: their
# classes onto the class path, their resources, mended where Debian's aapt (aapt1) can't read
# aapt2-era values, into one aapt run that makes R.java for the app and the libraries and the
# resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/ids" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/ids/values" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
dirs=(src/main/res)
for f in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/classes"; fi
  done
  if [ -d "$d/res" ]; then dirs+=("$d/res"); fi
done
# aapt1 reads <id name="x"/> only as <item type="id" .../>, and no format on android: attrs.
find "$t/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
# Layouts name ids before they are declared: declare every id used anywhere.
{
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "${dirs[@]}" | sed -E 's#.*/##' | sort -u |
    sed -E 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$t/ids/values/ids.xml"
# The library packages whose classes read an R; androidx.cardview's R.java is committed.
pkgs=$(for j in "$t"/aar/*/classes.jar; do unzip -p "$j"; done |
  grep -aoE '[a-z][a-z0-9_]*(/[a-z0-9_]+)+/R\$[a-z]+' | sed -E 's#/R\$.*##' | tr / . |
  grep -vx 'androidx.cardview' | sort -u | paste -sd:)
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S "$t/ids" \
  $(printf -- '-S %s ' "${dirs[@]:1}") \
  -m -J "$t/generated-sources/r" --extra-packages "$pkgs" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=uk.obsavik.tomorrow
PROPS

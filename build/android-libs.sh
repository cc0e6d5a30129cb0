#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
#  - puts the classes of each AAR fetched into $1 into target/classes (Maven adds no AAR to a class
#    path), and those of $1/test, Robolectric's own AARs, into target/test-classes;
#  - compiles src/main/res with the AARs' res folders using Debian's aapt, making R for
#    merlin.search.android and for each library's own package, and the resource table that
#    Robolectric reads;
#  - writes com/android/tools/test_config.properties for Robolectric's binary resource mode.
set -euo pipefail
AARS=$1
TARGET=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r" "$TARGET/test-classes/com/android/tools" "$TARGET/assets"

res_args=(-S "$BASE/src/main/res")
packages=()
for aar in "$AARS"/*.aar "$AARS"/test/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # the copied library res only: three rewrites that aapt v1 needs
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  case "$aar" in
    "$AARS"/test/*) (cd "$TARGET/test-classes" && jar xf "$dir/classes.jar"); continue ;;
    *) (cd "$TARGET/classes" && jar xf "$dir/classes.jar") ;;
  esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_merged_assets=$TARGET/assets
android_custom_package=merlin.search.android
PROPS

#!/usr/bin/env bash
# Does what Android's Gradle plugin would do here: extracts the classes of the AARs that Maven
# copied to target/aars, links the app's and the libraries' resources with Debian's aapt into R
# classes and a resource package, and points Robolectric at that package.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    sudo=$([ "$(id -u)" = 0 ] || echo sudo)
    $sudo apt-get update -qq
    $sudo apt-get install -y -qq aapt android-framework-res
fi

rm -rf "$target/aars/exploded" "$target/generated-sources/aapt"
mkdir -p "$target/aars/exploded" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aars/exploded/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # AARs that only the tests use go to the test classes.
    out=$target/test-classes
    if [ -f "$target/aars/main/$name.aar" ]; then
        out=$target/classes
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/aapt" --extra-packages "$extra" \
    -F "$target/sportstimerforwearos.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/sportstimerforwearos.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=de.fennovia.sportstimerforwearos
PROPERTIES

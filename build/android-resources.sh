#!/usr/bin/env bash
# Run by the pom at generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aars/<scope>, then compiles the app's and the AARs' resources with Debian's aapt into R
# classes and target/resources.apk, which Robolectric loads through test_config.properties.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "ERROR: aapt is missing: apt-get install aapt" >&2; exit 1; }
[ -f "$framework" ] || { echo "ERROR: $framework is missing: apt-get install android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "ERROR: unzip is missing: apt-get install unzip" >&2; exit 1; }

unpacked=$target/aars/unpacked
rm -rf "$unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in compile test; do
    [ "$scope" = test ] && out=$target/test-classes || out=$target/classes
    for aar in "$target"/aars/"$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ ! -e "$jar" ] || unzip -q -o "$jar" -d "$out"
        done
        if [ "$scope" = compile ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# aapt 1 keeps the leftmost of two equal resources, so the app's res comes first.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"

mkdir -p "$target/test-classes/com/android/tools"
echo "android_resource_apk=$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"

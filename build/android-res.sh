#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, resources aside),
# runs Debian's aapt over the app's and the libraries' resources (R classes into target/gen,
# the resource table into target/resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
root=$(pwd)
t=$root/target
rm -rf "$t/aar-res" "$t/gen"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-res" "$t/gen"
framework=/usr/share/android-framework-res/framework-res.apk
resargs=()
packages=com.welvilor.interactive
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resargs+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages=$packages:$pkg
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" -A src/main/assets \
    -I "$framework" -J "$t/gen" --extra-packages "$packages" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.welvilor.interactive.skh.global
PROPS

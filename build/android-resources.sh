#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt.
# Called by the build (maven-antrun-plugin, generate-sources): $1 project dir, $2 framework-res.apk.
set -euo pipefail
base=$1 framework=$2 target=$1/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # unpack <aar folder> <classes folder>
    for aar in "$target/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar-x/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                if [ -e "$jar" ]; then unzip -qo "$jar" -d "$target/$2"; fi
            done
        fi
    done
}
unpack aar classes
unpack aar-test test-classes

res=() packages=com.boling.enterprisehouse100
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$pkg"
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
    --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elrevex.enterprisehouse100
PROPS

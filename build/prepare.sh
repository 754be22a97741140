#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes, encrypts the content assets,
# links all resources with Debian's aapt into R classes and target/resources.ap_, and writes
# Robolectric's test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
manifest=$root/src/main/AndroidManifest.xml
app_package=com.fenvidex.learn.cryptic.crosswords

# 1. AARs: classes into target/classes, resources kept for aapt.
mkdir -p "$target/classes" "$target/aar-unpacked"
res_args=()
extra_packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$target/classes"
        fi
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
        done
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# 2. Assets: src/main/content is encrypted as the app's decrypt expects (AES, key from the manifest
#    package the way LearnCrosswordActivity.initCipher derives it); src/main/assets is copied plain.
assets=$target/assets
rm -rf "$assets"
mkdir -p "$assets"
if [ -d "$root/src/main/assets" ]; then
    cp -r "$root/src/main/assets/." "$assets/"
fi
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
key=${package:25}${package:0:6}
case ${#key} in
    16) cipher=aes-128-ecb ;;
    24) cipher=aes-192-ecb ;;
    32) cipher=aes-256-ecb ;;
    *) echo "asset key of ${#key} bytes: AES refuses it" >&2; exit 1 ;;
esac
hexkey=$(printf '%s' "$key" | od -An -tx1 | tr -d ' \n')
if [ -d "$root/src/main/content" ]; then
    (cd "$root/src/main/content" && find . -type f) | while read -r file; do
        mkdir -p "$(dirname "$assets/$file")"
        openssl enc -"$cipher" -K "$hexkey" -in "$root/src/main/content/$file" -out "$assets/$file"
    done
fi

# 3. Resources: the app's res first (it wins), then each library's.
app_res=()
if [ -d "$root/src/main/res" ]; then
    app_res=(-S "$root/src/main/res")
fi
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${extra_packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${app_res[@]}" "${res_args[@]}" -A "$assets" \
    --custom-package "$app_package" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    ${extra:+--extra-packages "$extra"}

# 4. Robolectric finds the manifest, resources and assets through this file.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS

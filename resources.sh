#!/usr/bin/env bash
# Called by pom.xml (generate-sources) with the build folder: unpacks the aars that Maven copied to
# aars/main and aars/test, puts their classes on the class paths, patches what Debian's aapt (v1)
# can't read, and makes livewallpaper.R and the resource package livewallpaper.ap_ with aapt.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")" && pwd)
unpacked=$target/aars/unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" \
    "$target/generated-test-resources/com/android/tools" "$target/tmp"

res_args=()
packages=()
for scope in main test; do
    for aar in "$target/aars/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        [ -d "$unpacked/$name" ] && continue
        unzip -q -o "$aar" -d "$unpacked/$name"
        classes=$target/classes
        [ "$scope" = test ] && classes=$target/test-classes
        for jar in "$unpacked/$name/classes.jar" "$unpacked/$name"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ -d "$unpacked/$name/res" ]; then
            res_args+=(-S "$unpacked/$name/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# core >= 1.7 names android:lStar (API 31), which framework-res (API 29) lacks: keep the styleable
# field under a private attribute and drop the other lines that name it.
for values in "$unpacked"/core-*/res/values/values.xml; do
    sed -i -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' \
        -e '/android:lStar/d' "$values"
done
# lifecycle-runtime writes ids in aapt2's form.
find "$unpacked" -path '*/res/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package livewallpaper --extra-packages "$extra" -F "$target/livewallpaper.ap_"

echo "android_resource_apk=$target/livewallpaper.ap_" \
    > "$target/generated-test-resources/com/android/tools/test_config.properties"

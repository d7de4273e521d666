#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources: unpacks the AARs and the apklib that
# maven-dependency-plugin copied, puts their classes on the class paths, and makes R and the
# resource package with aapt. Argument: the build directory (target/).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
libs=$target/android-libs
unpacked=$libs/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # archive, classes folder
    local dir=$unpacked/$(basename "$1")
    [ -d "$dir" ] || unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
for f in "$libs"/main/*; do unpack "$f" "$target/classes"; done
for f in "$libs"/test/*; do unpack "$f" "$target/test-classes"; done

# IcsLinearLayout's private hasDividerBeforeChildAt clashes with a hidden method of android-all.
sed -i 's/hasDividerBeforeChildAt(/icsHasDividerBeforeChildAt(/g' \
    "$unpacked"/library-*.apklib/src/com/viewpagerindicator/IcsLinearLayout.java

res=(-S "$base/src/main/res")
for d in "$unpacked"/*/res; do
    [ -n "$(ls -A "$d")" ] && res+=(-S "$d")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:com.viewpagerindicator \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

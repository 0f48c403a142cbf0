#!/usr/bin/env bash
# Build step (Maven's initialize phase): puts the AARs' classes on the class paths and makes R with aapt.
#   $1  the framework-res.apk that aapt links against
set -euo pipefail
cd "$(dirname "$0")/../.."
framework=$1
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/empty-sourcepath $t/aar

unpack() { # aar, classes folder
    local d=$t/aar/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$1" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; }
        done
    fi
    return 0
}
for a in $t/aars/*.aar; do unpack "$a" $t/classes; done
for a in $t/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $t/test-classes; done

res=(-S src/main/res)
packages=com.baidu.facemoji.keyboard:com.zalbetia.plutus:com.baidu.facemoji.input:com.facemoji.common:com.baidu.facemoji.keyboard.data:com.facebook
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && packages="$packages:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

# The manifest's package is the namespace of R; the app runs under the package its code names as its own.
application_id=com.facemoji.lite.zte
sed -e "s/package=\"com.zalbetia\"/package=\"$application_id\"/" -e "s/\${applicationId}/$application_id/g" \
    src/main/AndroidManifest.xml > $t/AndroidManifest.xml

aapt package -f -m --auto-add-overlay --no-version-vectors -J $t/generated-sources/r -M $t/AndroidManifest.xml \
    "${res[@]}" "${assets[@]}" -I "$framework" -F $t/resources.ap_ --custom-package com.zalbetia \
    --extra-packages "$packages"

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/$t/AndroidManifest.xml
android_custom_package=com.zalbetia
PROPS

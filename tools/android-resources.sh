#!/bin/bash
# Called by Maven at generate-sources with the class path of every AAR dependency.
# Extracts each AAR into target/aar/NAME and its jars into target/classes, makes R for the app and
# for each library with resources (Debian's aapt v1), and writes Robolectric's test_config.properties.
set -euo pipefail
root=$(pwd)
aar=target/aar
rm -rf "$aar" target/generated-sources/r
mkdir -p "$aar" target/classes target/generated-sources/r target/test-classes/com/android/tools

resdirs=() packages=com.daldenia.calculator
IFS=: read -ra files <<< "$1"
for file in "${files[@]}"; do
    name=$(basename "$file" .aar)
    mkdir -p "$aar/$name"
    (cd "$aar/$name" && jar xf "$file")
    for jar in "$aar/$name"/classes.jar "$aar/$name"/libs/*.jar; do
        [[ -f $jar ]] && (cd target/classes && jar xf "$root/$jar")
    done
    if [[ -d $aar/$name/res ]]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/$name/AndroidManifest.xml" | head -1)
        # support-compat's resources clash with androidx.core's; its R package still comes from them.
        [[ $name == support-compat-* ]] || resdirs+=(-S "$aar/$name/res")
    fi
done

# Three things aapt v1 refuses in appcompat 1.3 and material 1.4
find "$aar" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$aar" -path '*/res/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resdirs[@]}" -A src/main/assets \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$packages"

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.daldenia.calculator
EOF

#!/usr/bin/env bash
# Build step (run by pom.xml): unpacks the AARs that Maven copied to target/aar-files, puts their classes on the
# class path (androidx.test:monitor's on the tests' alone), then has aapt pack src/main/res with the AARs' res into
# target/resources.ap_ and generate com.jalvino.android.bmp.R, com.jalvino.bmap.R and every AAR package's R.
# Last it writes the test_config.properties through which Robolectric finds those resources.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
res=() pkgs=com.jalvino.bmap
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar) aar=$target/aars/$(basename "$file" .aar)
  rm -rf "$aar" && mkdir -p "$aar" && unzip -q -o "$file" -d "$aar"
  if [[ $name == monitor || $name == espresso-* ]]; then   # test-scope AARs that Robolectric brings
    unzip -q -o "$aar/classes.jar" -d "$target/test-classes"
    continue
  fi
  [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -x 'META-INF/*' -d "$target/classes"
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$pkgs"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalvino.android.bmp
PROPS

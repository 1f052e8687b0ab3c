#!/usr/bin/env bash
# The Android steps of the Maven build (generate-sources): Cordova's framework sources from npm,
# the AndroidX AARs' classes and resources, R.java and resources.ap_ from Debian's aapt, and the
# test_config.properties that tells Robolectric where the manifest and resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework_res=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/android" "$target/generated-sources/aapt"

# Cordova's framework, compiled with the app, never committed
if [ ! -d "$target/cordova/framework/src" ]; then
  rm -rf "$target/cordova" && mkdir -p "$target/cordova"
  (cd "$target/cordova" && npm pack --silent cordova-android@10.1.2 >/dev/null \
    && tar xzf cordova-android-10.1.2.tgz --strip-components=1 package/framework/src)
fi

# Each AAR: classes into target/classes, resources aside for aapt
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/android/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 wants ids declared as items
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework_res" -J "$target/generated-sources/aapt" \
  --extra-packages "$extra" -F "$target/android/resources.ap_"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.pelvatix.aio8app
PROPS

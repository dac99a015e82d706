#!/bin/bash
# Unpacks the AndroidX/Material AARs (classes onto the class path, res/ aside) and compiles
# the app's and the libraries' resources with aapt into R classes and a resources apk for Robolectric.
set -e
target="$1"; framework="$2"; root="$(cd "$(dirname "$0")/.." && pwd)"
rm -rf "$target/aar-res"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-res" "$target/generated-sources/r"
unpack() { # aar, class folder
  name="$(basename "$1" .aar)"; work="$target/aar-res/$name"
  rm -rf "$work"; mkdir -p "$work"
  unzip -qo "$1" -d "$work"
  [ -f "$work/classes.jar" ] && unzip -qo "$work/classes.jar" -d "$2" -x 'META-INF/*'
  return 0
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do unpack "$aar" "$target/test-classes"; done
res_args=(-S "$root/src/main/res"); packages=()
for work in "$target"/aar-res/*; do
  [ -d "$work/res" ] && res_args+=(-S "$work/res")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && [ -d "$work/res" ] && packages+=("$pkg")
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/bailliko-res.apk" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/bailliko-res.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.elrara.bailliko
PROPS

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): explodes the support library's AARs, puts their
# classes on the class paths, compiles the resources with aapt into R classes and a resources APK,
# and tells Robolectric where that APK and the manifest are.
# Usage: build-res.sh <target dir> <framework-res.apk>
set -euo pipefail
mkdir -p "$1" && target=$(cd "$1" && pwd)
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
exploded=$target/aar-exploded
mkdir -p "$exploded" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

explode() { # <aar root> <classes dir>
  local root=$1 classes=$2 aar name dir jar
  [ -d "$root" ] || return 0
  while IFS= read -r aar; do
    name=$(dirname "${aar#"$root"/}" | tr '/' '_')
    dir=$exploded/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      (cd "$dir" && unzip -qo "$aar")
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && unzip -qo "$jar" -x 'META-INF/*' || [ $? = 11 ])
      done
      touch "$dir/.done"
    fi
  done < <(find "$root" -name '*.aar' | sort)
}
explode "$target/aar/main" "$target/classes"
explode "$target/aar/test" "$target/test-classes"

resdirs=() packages=(com.norritec.fm com.norritec.more_app)
for dir in "$exploded"/*/; do
  [ -d "$dir/res" ] && [ "$(ls -A "$dir/res")" ] || continue
  grep -q androidx.test <<<"$dir" && continue
  resdirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/gpsloggerpro.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/gpsloggerpro.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.norritec.gpsloggerpro
EOF

#!/usr/bin/env bash
# Puts the AARs that Maven copied under target/aars on the class path, and, for "main", makes R and the
# resources .ap_ with aapt from the app's res first, then each AAR's res.
# Usage: android-resources.sh main|test TARGET_DIR [FRAMEWORK_RES_APK]
set -euo pipefail
kind=$1 target=$2
[ "$kind" = main ] && classes=$target/classes || classes=$target/test-classes
mkdir -p "$classes"
res_args=() packages=()
for aar in "$target"/aars/"$kind"/*.aar; do
  [ -e "$aar" ] || continue
  dir=$target/aars/unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
[ "$kind" = main ] || exit 0
mkdir -p "$target/generated-sources/r"
assets=() && [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$3" -S src/main/res "${res_args[@]}" \
  "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

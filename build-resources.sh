#!/usr/bin/env bash
# Links the app's resources with Debian's aapt2 (R.java with final ids, the resource apk), unpacks the AAR
# dependencies (classes onto the class path, res/ linked beside the app's), and writes Robolectric's
# test_config.properties. Run by Maven at generate-sources.
set -euo pipefail
top=$(pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar/classes" "$t/generated-sources/r" "$t/test-config/com/android/tools" "$t/classes"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$t/aar/classes" && jar xf "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$d-res.zip"
    res+=(-R "$d-res.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# classes of the AARs (Lottie, appcompat, Robolectric's androidx.test monitor) go onto the class path
cp -r "$t/aar/classes/." "$t/classes/"
aapt2 compile --dir src/main/res -o "$t/res.zip"
extra=$(IFS=:; echo "${pkgs[*]:-}")
aapt2 link -I "$fw" --manifest src/main/AndroidManifest.xml \
  --package-id 0x7a --allow-reserved-package-id --stable-ids stable-ids.txt \
  --java "$t/generated-sources/r" -A src/main/assets -o "$t/app.ap_" --auto-add-overlay \
  "${res[@]}" -R "$t/res.zip" ${extra:+--extra-packages "$extra"}
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.alvalin.tws.phoneside.musictransfer
PROPS

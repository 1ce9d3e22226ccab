#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven can't follow the AARs' POMs, so maven-dependency-plugin
# copies them to target/aar/{main,test} and this script unpacks them: their classes into
# target/classes (test ones into target/test-classes); their resources, with the app's, through
# Debian's aapt (v1) into target/resources.ap_ for Robolectric, and the libraries' R classes into
# target/generated-sources/r. The app's R stays src/main/java/.../R.java, pinned by public.xml.
set -euo pipefail
t=target
res=() pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  mkdir -p $out
  for aar in $t/aar/$kind/*.aar; do
    d=$t/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    if [ -d "$d/res" ]; then
      # aapt v1 knows neither the <id name=""/> shorthand nor android:lStar (API 31).
      find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#' -e '/android:lStar/d' {} +
      res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  done
done
mkdir -p $t/generated-sources/r $t/assets
# --custom-package names the first library, so aapt writes no second R of the app.
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --custom-package "${pkgs[0]}" --extra-packages "$extra" -F $t/resources.ap_

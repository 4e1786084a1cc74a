#!/usr/bin/env bash
# Run by Maven (generate-sources): unpack the AARs copied by maven-dependency-plugin
# into target/aars/{main,test}, put their classes on the class path (target/classes,
# or target/test-classes for test-only AARs) and run aapt once for R.java + target/app.ap_,
# with the assets of target/assets.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aars/x
res=(); pkgs=()
unpack() {  # $1 = aar file, $2 = class output dir
  local d=$T/aars/x/$(basename "$1" .aar)
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  if [ "$2" = $T/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do
  [ -e "$T/aars/main/$(basename "$a")" ] || unpack "$a" $T/test-classes
done
# The emoji font asset is a copy of a font the machine has (Debian's fonts-dejavu-core).
mkdir -p $T/assets; cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf $T/assets/emojione-android.ttf
assets=(-A $T/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I $FW -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/app.ap_

#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aars on the class path (target/classes)
# and makes R for the app and for every library package with Debian's aapt.
set -e
t=target; gen=$t/generated-sources/r
mkdir -p "$gen" $t/classes
res=(); pkgs=()
for d in $t/aars/*/; do
  u=$t/aar/$(basename "$d"); rm -rf "$u"; mkdir -p "$u"
  unzip -qo "$d"*.aar -d "$u"
  for j in "$u"/classes.jar "$u"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $t/classes
  done
  [ -d "$u/res" ] && res+=(-S "$u/res")
  [ -s "$u/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

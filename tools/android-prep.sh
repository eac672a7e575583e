#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs onto the class paths and runs
# Debian's aapt to make the R classes and the resource package Robolectric reads.
# Arg: framework-res.apk.
set -euo pipefail
fw=$1
t=target; top=$(pwd)
rm -rf $t/aars $t/aapt-ids $t/generated-sources/aapt
mkdir -p $t/aars $t/classes $t/test-classes $t/aapt-ids/res/values $t/generated-sources/aapt $t/generated-test-resources/com/android/tools

tr ':' '\n' < $t/aar-all.txt > $t/aars/all.lst
tr ':' '\n' < $t/aar-main.txt > $t/aars/main.lst
res=(); dirs=(); pkgs=com.solnotor.mywellness.myflex.results
while read -r aar; do
  [ -n "$aar" ] || continue
  d=$t/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if grep -qxF "$aar" $t/aars/main.lst; then out=$t/classes; else out=$t/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    res+=(-S "$d/res"); dirs+=("$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done < $t/aars/all.lst

# aapt v1 resolves @id/x only after a declaring file: declare every @+id up front.
{ echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${dirs[@]}" || true; } | sed 's#@+id/##' | sort -u \
    | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'; } > $t/aapt-ids/res/values/ids.xml

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" -S src/main/res "${res[@]}" \
  -S $t/aapt-ids/res -J $t/generated-sources/aapt --extra-packages "$pkgs" -F $t/resources.ap_
find $t/generated-sources/aapt -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' {} +

cat > $t/generated-test-resources/com/android/tools/test_config.properties <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=com.solnotor.mywellness.myflex
P

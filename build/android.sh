#!/usr/bin/env bash
# Called by Maven at generate-sources. Maven puts no AAR on a class path and has no aapt step, so this:
# unpacks the AARs that copy-dependencies left in target/aars, puts their classes on the class paths,
# links src/main/res with their resources against Debian's framework-res.apk (aapt), writes the app's R
# and an R for each library package (its own symbols with the app's values), writes what Robolectric's
# binary resource mode reads, and makes the backend stand-in's certificate for the hosts it serves.
set -euo pipefail
t=target
rm -rf $t/aar $t/gen $t/assets
mkdir -p $t/aar $t/gen/r $t/gen/ids/values $t/gen/rtxt $t/assets $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res); dirs=(src/main/res)
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case $d in */monitor-*|*/espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [ -d "$d/res" ] && res+=(-S "$d/res") && dirs+=("$d/res")
  [ -d "$d/assets" ] && cp -r "$d"/assets/. $t/assets/
  if [ -s "$d/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    cat "$d/R.txt" >> "$t/gen/rtxt/$pkg"
  fi
done
# aapt v1 refuses an @id that a library uses before its @+id: declare every id of every res dir.
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "${dirs[@]}" | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > $t/gen/ids/values/ids.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -S $t/gen/ids -A $t/assets \
  -J $t/gen/r --output-text-symbols $t/gen -F $t/resources.ap_
for p in $t/gen/rtxt/*; do
  pkg=$(basename "$p")
  mkdir -p "$t/gen/r/${pkg//.//}"
  sort -k2,2 -k3,3 -u "$p" | awk -v pkg="$pkg" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    ($2 " " $3) in val {
      if ($2 != cur) { if (cur != "") print "}"; cur = $2; print "public static final class " cur " {" }
      print "public static " $1 " " $3 " = " val[$2 " " $3] ";" }
    END { if (cur != "") print "}"; print "}" }' $t/gen/R.txt - > "$t/gen/r/${pkg//.//}/R.java"
done
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/assets
android_custom_package=com.many.hennery
PROPS
rm -f $t/stub.p12
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
  -ext "SAN=$(awk '{for (i = 3; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/backend/hosts)" \
  -storetype PKCS12 -keystore $t/stub.p12 -storepass changeit -keypass changeit 2>/dev/null

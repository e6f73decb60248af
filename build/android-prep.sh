#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Inputs prepared by maven-dependency-plugin:
#   target/android/aars/main/*.aar   AARs in compile/provided scope (transitively)
#   target/android/aars/test/*.aar   AARs only in test scope (robolectric's androidx.test:monitor ...)
#   target/android/kae.jar      org.jetbrains.kotlin:kotlin-android-extensions (compiler plugin)
# Outputs:
#   target/android/android-libs.jar       classes.jar (+ libs/*.jar) of every main AAR, merged
#   target/android/android-test-libs.jar  the same for test-only AARs
#   target/generated-sources/aapt/**/R.java  R for the app and every AAR package
#   target/android/resources.ap_          binary resources for Robolectric
#   target/android/kae-relocated.jar      compiler plugin rewritten for kotlin-maven-plugin
#   target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(cd "$2" && pwd); PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AND=$OUT/android; EXP=$AND/exploded; GEN=$OUT/generated-sources/aapt
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$EXP" "$GEN"; mkdir -p "$EXP" "$GEN" "$AND/assets"

res=(); pkgs=()
# main AARs (compile/provided scope) -> android-libs.jar; test-only AARs -> android-test-libs.jar
for kind in main test; do
  stage=$AND/stage-$kind; rm -rf "$stage"; mkdir -p "$stage"
  for aar in "$AND"/aars/$kind/*.aar; do
    [ -f "$aar" ] || continue
    d=$EXP/$(basename "$aar" .aar); mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$stage"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt1 rejects a format on framework attrs inside declare-styleable (constraintlayout 2.x has them)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/(<attr) format="[^"]*" (name="android:[^"]*")/\1 \2/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
      res+=(-S "$d/res")
    fi
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  done
  rm -f "$stage/module-info.class" "$stage/META-INF/MANIFEST.MF"
  jar=$AND/android-libs.jar; [ $kind = test ] && jar=$AND/android-test-libs.jar
  rm -f "$jar"; (cd "$stage" && jar cf "$jar" .)
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# App resources, adapted for aapt1 in a copy: it has no "navigation" resource type, so graphs go to
# xml/ and each gets an alias <item type="navigation"> (R.navigation.x and @navigation/x keep working);
# it also can't forward-reference "@id/x", so "@id/" becomes "@+id/" (same meaning).
APPRES=$AND/res-app; rm -rf "$APPRES"; cp -r "$BASE/src/main/res" "$APPRES"
if [ -d "$APPRES/navigation" ]; then
  mkdir -p "$APPRES/xml" "$APPRES/values"
  { echo '<resources>'
    for f in "$APPRES"/navigation/*.xml; do
      n=$(basename "$f" .xml); mv "$f" "$APPRES/xml/$n.xml"
      echo "  <item type=\"navigation\" name=\"$n\">@xml/$n</item>"
    done
    echo '</resources>'; } > "$APPRES/values/zz_navigation_aliases.xml"
  rm -rf "$APPRES/navigation"
fi
find "$APPRES" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$APPRES" "${res[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$AND/resources.ap_"
{ set +x; } 2>/dev/null

java "$BASE/build/Relocate.java" "$AND/kae.jar" "$AND/kae-relocated.jar"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$AND/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$AND/assets
android_custom_package=$PKG
PROPS

#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, rewrites their res folders for Debian's aapt 1, runs aapt over the app's
# and the libraries' resources, writes Robolectric's test_config.properties, and stages the
# sources that compile (src/main/java less the paths in build/excludes.txt) in target/staged-java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-res

# 1. AARs: classes (and libs/*.jar) into target/classes, res into target/aar-res/<name>
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" "$T/aar-tmp"; mkdir -p "$dir" "$T/aar-tmp"
    unzip -q -o "$aar" -d "$T/aar-tmp"
    [ -f "$T/aar-tmp/classes.jar" ] && unzip -q -o "$T/aar-tmp/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -f "$T/aar-tmp/classes.jar" ] && { unzip -q -o "$T/aar-tmp/classes.jar" 'META-INF/*.kotlin_module' -d $T/classes || true; } # top-level Kotlin functions (core-ktx etc.)
    for jar in "$T"/aar-tmp/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; done
    cp "$T/aar-tmp/AndroidManifest.xml" "$dir/"
    if [ -d "$T/aar-tmp/res" ] && [ -n "$(ls -A "$T/aar-tmp/res")" ]; then
      cp -r "$T/aar-tmp/res" "$dir/res"
      # the five rewrites that aapt 1 needs (BUILD.md)
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
        s/\s+android:lStar="[^"]*"//g;
        s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
        s{(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)}{ my ($o,$b,$c)=($1,$2,$3); my %s; $b =~ s/(\s*<attr name="([^"]+)"[^>]*?(?:\/>|>.*?<\/attr>))/$s{$2}++ ? "" : $1/gse; "$o$b$c" }gse;'
      find "$dir/res" -name '*.xml' ! -path '*values*' -print0 | xargs -0 -r perl -pi -e 's/\s+android:lStar="[^"]*"//g'
      find "$dir/res" -path '*layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/aar-tmp"

# 2. aapt: R for the app and for each library package, and the resource apk for Robolectric
res_args=(-S src/main/res)
for dir in $T/aar-res/*/; do [ -d "$dir/res" ] && res_args+=(-S "$dir/res"); done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/smartmeter.ap_ \
  --extra-packages "$extra"
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/$T/smartmeter.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.valdetra.smartmeter
PROPS

# 3. the app's and the stand-ins' classes of an earlier build go, so that none hides a compile error
for root in src/main/java stubs/lib; do
  for dir in "$root"/*/*/; do rm -rf "$T/classes/${dir#$root/}"; done
done

# 4. the sources that compile: src/main/java less build/excludes.txt
rm -rf $T/staged-java; mkdir -p $T/staged-java
cp -r src/main/java/. $T/staged-java/
grep -v '^\s*#' build/excludes.txt | grep -v '^\s*$' | while read -r path; do
  rm -rf "$T/staged-java/$path"
done

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that dependency:build-classpath
# listed, puts their classes on the class path and builds the resources and R classes with aapt.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
aars() { tr ':' '\n' < "$1" | grep '\.aar$' | sort; }
unpack() { # $1: AAR, $2: folder its classes go to
  local d=$t/aar/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x module-info.class 'META-INF/versions/*' META-INF/MANIFEST.MF -d "$2"
  done
  return 0
}
for a in $(aars $t/main.cp); do unpack "$a" $t/classes; done
for a in $(comm -13 <(aars $t/main.cp) <(aars $t/test.cp)); do unpack "$a" $t/test-classes; done

# What aapt v1 can't read in AAR resources: aapt2's id shorthand, API 31's android:lStar, -v30+ folders.
res=(-S src/main/res)
mkdir -p $t/aar/lstar/res/values
echo '<resources><attr name="android_lStar" format="float"/></resources>' > $t/aar/lstar/res/values/lstar.xml
pkgs=()
for a in $(aars $t/main.cp); do
  d=$t/aar/$(basename "$a" .aar)
  pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
  [ -d "$d/res" ] || continue
  rm -rf "$d"/res/*-v[3-9][0-9]*
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/android:lStar/android_lStar/g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  "${res[@]}" -S $t/aar/lstar/res -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $t/generated-sources/r/ng/sheetcheck/reporter/R.java  # the given src/main/java/.../R.java is the app's R

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=ng.sheetcheck.reporter
PROPS

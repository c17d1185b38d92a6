#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (Maven puts none on a class
# path), puts their classes where javac and the tests find them, and makes R.java for the app and
# every library package, and the resources apk that Robolectric loads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
unpack() { # $1: folder of AARs, $2: where their classes go
  for aar in "$1"/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"; mkdir -p "$d" "$2"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" '*.class' -d "$2"; fi
    done
  done
}
unpack $t/aar/main $t/classes
unpack $t/aar/test $t/test-classes
res=(-S src/main/res); pkgs=()
for d in $t/aar/main/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.torlarel.mychat
END

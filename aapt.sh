#!/bin/sh
# Android build step run by Maven (exec-maven-plugin, generate-sources) in the project dir.
# Needs: apt-get install aapt android-framework-res unzip
# In:  target/aars.txt (maven-dependency-plugin list: "g:a:aar:v:scope:/path/x.aar" lines)
# Out: AAR classes in target/classes (target/test-classes for test scope), R.java for the app
#      and for every library with an R.txt, target/resources.ap_, Robolectric's test_config.properties
set -e
T=${1:-target} FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt $T/stub/res/values
RES= PKGS=
for e in $(sed -n 's/^ *[^:]*:[^:]*:aar:[^:]*:\([a-z]*\):\(.*\.aar\)$/\1:\2/p' $T/aars.txt); do
  a=${e#*:} d=$T/aar/$(basename ${e#*:} .aar)
  case $e in test:*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $out; fi; done
  if [ -d $d/res ]; then RES="$RES -S $d/res"; fi
  if [ -s $d/R.txt ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
# aapt2-only syntax in AARs (lifecycle >= 2.3): <id name="x"/> -> <item type="id" name="x"/>
sed -i 's#<id name=\("[^"]*"\)/>#<item type="id" name=\1/>#' $T/aar/*/res/values/values.xml
# framework-res is API 29; androidx.core >= 1.7 uses android:attr/lStar (API 31): stub it with its real id
echo '<manifest package="android"/>' > $T/stub/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $T/stub/res/values/values.xml
aapt package -f -x -M $T/stub/AndroidManifest.xml -S $T/stub/res -F $T/stub.apk
# -I stub first; aapt warns about the two 'android' packages, so its log is shown only on failure
ASSETS=; if [ -d src/main/assets ]; then ASSETS='-A src/main/assets'; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I $T/stub.apk -I $FW -J $T/generated-sources/aapt --extra-packages "${PKGS#:}" \
  -F $T/resources.ap_ 2> $T/aapt.log || { cat $T/aapt.log; exit 1; }
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
P

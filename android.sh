#!/usr/bin/env bash
# Run by pom.xml before compiling. Maven can't resolve androidx AARs, so this fetches the flat list in
# android-deps.txt, unpacks their classes onto the main and test class paths, links the app's and
# the AARs' resources with Debian's aapt into the apk that Robolectric reads, and compiles the AARs' R.
set -e
cd "$(dirname "$0")"
t=$PWD/target d=$PWD/target/dep s=compile
mkdir -p $d $t/aar $t/r $t/test-classes/com/android/tools
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>d</groupId><artifactId>d</artifactId><version>1</version><dependencies>'
  while IFS=: read g a v p; do
    case $g in test) s=test ;; plugin) s=provided ;; '#'*|'') ;; *)
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$p</type><scope>$s</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    esac
  done < android-deps.txt
  echo '</dependencies></project>'; } > $d/pom.xml
mvn -q -B -f $d/pom.xml dependency:copy-dependencies -Dmdep.useSubDirectoryPerScope=true -DoutputDirectory=$d
res=() pkgs=
for s in compile test; do
  o=$t/classes; [ $s = test ] && o=$t/test-classes
  for f in $d/$s/*; do
    case $f in
      *.aar)
        u=$t/aar/$(basename $f); rm -rf $u; unzip -qo $f -d $u
        for j in $u/classes.jar $u/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $o; done
        [ -s $u/R.txt ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $u/AndroidManifest.xml)
        if [ -d $u/res ]; then
          # aapt 1 knows neither aapt 2's <id name=".."/> nor the API 31 attribute android:lStar.
          find $u/res -path '*values*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#' -e '/<attr name="android:lStar"/d' {} +
          res+=(-S $u/res)
        fi ;;
      *) unzip -qo $f -d $o ;;
    esac
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -J $t/r -F $t/app.apk
# The app's own R is kept by hand in src/main/java.
rm -r $t/r/jp
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
echo android_resource_apk=$t/app.apk > $t/test-classes/com/android/tools/test_config.properties

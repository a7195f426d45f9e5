#!/usr/bin/env bash
# Makes the AARs usable by Maven (classes.jar beside each POM as a-v.jar), then generates R
# (target/gen) and target/res.apk with Debian's aapt from the app's and the libraries' resources.
cd "$(dirname "$0")"
M=~/.m2/repository; mkdir -p target
for i in 1 2 3 4 5 6; do
  find $M/androidx $M/org/robolectric -name '*.pom' 2>/dev/null | xargs -r sed -i -E 's#<type>aar</type>##; s#<version>\[([^],]*)(,\1)?\]</version>#<version>\1</version>#'
  if mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt > target/mvn.log 2>&1; then break; fi
  grep -A1 'could not be resolved' target/mvn.log | grep -oE '[A-Za-z0-9._-]+:[A-Za-z0-9._-]+:jar:[^ ,:]+' | sort -u | while IFS=: read g a _ v; do
    mvn -B -q dependency:get -Dartifact=$g:$a:$v:aar -Dtransitive=false > /dev/null 2>&1
    d=$M/${g//.//}/$a/$v/$a-$v
    unzip -p $d.aar classes.jar > $d.jar || cp $d.aar $d.jar
  done
done
mkdir -p target/gen
S=(); P=()
for j in $(tr ':' ' ' < target/cp.txt); do
  [ -f "${j%.jar}.aar" ] || continue
  o=target/aar/$(basename "${j%.jar}"); mkdir -p $o
  unzip -qo "${j%.jar}.aar" 'res/*' AndroidManifest.xml -d $o 2>/dev/null
  [ -d $o/res ] || continue
  find $o/res -name '*.xml' | xargs -r sed -i -E 's#<id name=#<item type="id" name=#; /android:lStar/d'
  S+=(-S $o/res); P+=($(grep -oP 'package="\K[^"]+' $o/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" --extra-packages $(IFS=:; echo "${P[*]}") \
  -J target/gen -F target/res.apk

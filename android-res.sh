#!/usr/bin/env bash
# Puts the AARs' classes on the class paths, then runs Debian's aapt (v1) once over the app's res/
# and every AAR's res/, making the R classes and the resources apk that Robolectric loads.
# Usage: android-res.sh <basedir> <build dir>     (exec-maven-plugin runs it in generate-sources;
# maven-dependency-plugin has copied the main class path's AARs to aars/main, the test's to aars/all)
set -euo pipefail
shopt -s nullglob
base=$1; out=$2; aars=$out/aars
# classes of an earlier build would stand in for sources that are now left out: start from none
rm -rf "$out/classes" "$out/kotlin-classes"
mkdir -p "$out/classes" "$out/test-classes" "$aars/main" "$aars/test"

# AARs only on the test class path (in aars/all, not in aars/main) go to aars/test
for a in "$aars"/all/*.aar; do
  if [ -f "$aars/main/${a##*/}" ]; then rm "$a"; else mv "$a" "$aars/test/"; fi
done
# SmartRefreshLayout's AARs were built against the support library: rewrite them to androidx (jetify)
kp=$out/kotlin-plugins; asm=$kp/asm.jar:$kp/asm-commons.jar
javac -nowarn --release 11 -cp "$asm" -d "$out/jetify" "$base/build-src/com/global/build/jetify/Jetify.java"

# unzip each AAR; its classes.jar and libs/*.jar into target/classes (main) or target/test-classes
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  for a in "$aars/$scope"/*.aar; do
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
    case ${d##*/} in refresh-*) java -cp "$out/jetify:$asm" com.global.build.jetify.Jetify "$d/classes.jar" "$d/jetified.jar"
                                mv "$d/jetified.jar" "$d/classes.jar";; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$dest" || [ $? -eq 1 ]; done  # 1: an empty jar
  done
done

# aapt v1 rejects what aapt2 lets pass in AAR values: a format on a framework attr
# (<attr format="dimension" name="android:translationZ"/> in constraintlayout): drop that format;
# the <id name="x"/> shorthand (lifecycle, savedstate): write it <item type="id" name="x"/>;
# android:lStar (API 31, core >= 1.7 ColorStateListItem) is unknown to API-29 framework-res: a plain attr
# named android_lStar keeps R.styleable.ColorStateListItem_android_lStar, which core's code reads.
for f in "$aars"/{main,test}/*/res/values*/*.xml; do
  perl -pi -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
               s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
               s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
               s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' "$f"
done

# aapt v1 wants an id declared before a layout refers to it ("@id/x" ahead of "@+id/x"): declare it there
for f in "$aars"/{main,test}/*/res/layout*/*.xml; do perl -pi -e 's/"\@id\//"\@+id\//g' "$f"; done

# app res first (it wins), then each AAR's res as an overlay; an R class for the package of every
# AAR with resources (R.txt not empty), plus the app's other two R packages, all with the same ids;
# the ids are not constants, so a changed resource needs aapt and R again, not every class that reads R
res=(-S "$base/src/main/res"); pkgs=(com.global.live.room com.global.base com.global.live com.solvevio.auth.core com.solvevio.push com.solvevio.permission com.liulishuo.okdownload)
for d in "$aars"/{main,test}/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "${d%/}/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx com.global.live.app | sort -u | paste -sd:)
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id
  -M "$base/src/main/AndroidManifest.xml"
  -I /usr/share/android-framework-res/framework-res.apk
  "${res[@]}"
  --extra-packages "$extra"
  -J "$out/generated-sources/r"
  -F "$out/resources.ap_")
printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"
"${cmd[@]}"

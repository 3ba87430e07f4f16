#!/bin/sh
# What Maven does not do for Android (run by maven-antrun-plugin in generate-sources):
# unpacks the copied AARs (classes onto the compile or test class path), builds the resource apk
# and the libraries' R classes with Debian's aapt, and writes Robolectric's test_config.properties.
# Arguments: build dir, project dir, framework-res.apk.
set -e
B=$1; P=$2; FW=$3
A=$B/aars; X=$B/aar-x
mkdir -p "$B/classes" "$B/test-classes" "$X"
for scope in compile provided test; do
    out=$B/classes; [ $scope = test ] && out=$B/test-classes
    for f in "$A"/$scope/*.aar; do
        [ -e "$f" ] || continue
        d=$X/$(basename "$f" .aar)
        [ -d "$d" ] && continue
        mkdir -p "$d"; unzip -qo "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
        for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
        # aapt 10 does not read aapt2's <id name="..."/>.
        for v in "$d"/res/values*/*.xml; do [ -e "$v" ] && sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' "$v"; done
    done
done

# The libraries' resources join the app's; each library with an R.txt gets its R class.
S=""; PK=""
for f in "$A"/compile/*.aar; do
    d=$X/$(basename "$f" .aar)
    [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && S="$S -S $d/res"
    if [ -s "$d/R.txt" ]; then
        pk=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        case ":$PK:" in *":$pk:"*) ;; *) PK="$PK:$pk" ;; esac
    fi
done

# androidx.core refers to android:lStar (API 31), which the API-29 framework-res lacks.
L=$B/lstar; mkdir -p "$L/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$L/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$L/res/values/attrs.xml"
aapt package -f -x -M "$L/AndroidManifest.xml" -S "$L/res" -F "$L/lstar.apk"

G=$B/generated-sources/r; mkdir -p "$G"
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res" $S \
    -I "$FW" -I "$L/lstar.apk" -J "$G" -F "$B/resources.ap_" --extra-packages "${PK#:}" > "$B/aapt.log" 2>&1 \
    || { cat "$B/aapt.log"; exit 1; }
# The committed R.java is the app's R; aapt's copy is kept aside to check the pinned ids.
mv "$G/ro/mileno/app/R.java" "$B/aapt-R.java.txt"

mkdir -p "$B/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ro.mileno.app\n' \
    "$P/src/main/AndroidManifest.xml" "$B/resources.ap_" > "$B/test-classes/com/android/tools/test_config.properties"

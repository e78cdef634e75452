#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, builds the bundled database from its SQL,
# and runs Debian's aapt over the app's and the libraries' resources: R classes for the app and
# every library package, and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T
# One run at a time: parallel builds in this tree share target/.
exec 9>$T/.resources.lock
flock 9
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-res/raw

for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # Test-only AARs (androidx.test) go on the test class path, the app's libraries with its classes.
    case "$name" in androidx.test.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # support-v4's classes.jar holds nothing but META-INF: unzip then exits 11.
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; fi
    done
done

# R.raw.statecode_database: the SQLite file LocatorDatabase copies, from its readable SQL.
db=$T/generated-res/raw/statecode_database
rm -f "$db"
python3 -c 'import sqlite3,sys; c=sqlite3.connect(sys.argv[2]); c.executescript(open(sys.argv[1]).read()); c.commit(); c.close()' \
    src/main/sql/statecode_database.sql "$db"

# The app's res comes first (the first -S wins), then each library before those it depends on.
res_dirs=(-S src/main/res -S $T/generated-res)
packages=()
order() {
    case "$1" in
        *materialtabstrip*) echo 1 ;; *rippleeffect*) echo 1 ;;
        *design*) echo 2 ;; *appcompat*) echo 3 ;; *recyclerview*) echo 4 ;;
        *transition*) echo 5 ;; *support-fragment*|*support-core-ui*) echo 6 ;;
        *support-compat*) echo 8 ;; *) echo 7 ;;
    esac
}
for dir in $(for d in $T/aar/*/; do echo "$(order "$d") $d"; done | sort | cut -d' ' -f2); do
    case "$dir" in *androidx.test*) continue ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
    -I "$FRAMEWORK" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.taltato.tools.mobilenumberlocator
PROPS

#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class paths, builds the assets and runs aapt, which writes R
# for the app and each library package and the resource APK that Robolectric reads.
set -euo pipefail
base=$1
target=$2
package=$3
java=${JAVA:-java}
framework=/usr/share/android-framework-res/framework-res.apk

explode() {
    local list=$1 dir=$2 classes=$3
    rm -rf "$dir" "$classes"
    mkdir -p "$dir" "$classes"
    local n=0
    [ -s "$list" ] || return 0
    tr ':' '\n' < "$list" | while read -r aar; do
        [ -n "$aar" ] || continue
        n=$((n + 1))
        local out
        out="$dir/$(printf %02d $n)-$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$out"
        if [ -f "$out/classes.jar" ]; then
            unzip -q -n "$out/classes.jar" -d "$classes"
        fi
        for jar in "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -n "$jar" -d "$classes" || true
        done
    done
}

explode "$target/aar/main.txt" "$target/aar/main" "$target/classes"
explode "$target/aar/test.txt" "$target/aar/test" "$target/aar-test-classes"

# Assets, with the database built from its readable SQL.
rm -rf "$target/android"
mkdir -p "$target/android/assets" "$target/generated-sources/r"
cp -r "$base/src/main/assets/." "$target/android/assets/"
sqlite3 "$target/android/assets/hadiDatabase.db" ".read $base/src/main/sql/hadiDatabase.sql"

# Resource folders: the app's first, then each library's in Maven's order.
dirs=("$base/src/main/res")
packages=()
for lib in "$target"/aar/main/*/; do
    if [ -d "$lib/res" ]; then
        dirs+=("$lib/res")
    fi
    if [ -s "$lib/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
done
"$java" "$base/build/MergeRes.java" "$target/android/res" "${dirs[@]}"

args=()
for dir in "$target"/android/res/*/; do
    args+=(-S "$dir")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v "^$package\$" | paste -sd:)
mkdir -p "$target/native"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${args[@]}" \
    -A "$target/android/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    --output-text-symbols "$target/android" \
    -F "$target/android/resources.ap_"

#!/usr/bin/env bash
# Build step (called by the pom in generate-sources): takes the resolved AARs apart (their classes go into
# target/classes, or target/test-classes for test-only ones), rewrites the three
# support-library ones to androidx with the jetifier, and compiles the resources with aapt into R.java and
# target/resources.ap_ (which Robolectric loads).
# Arguments: target directory, framework-res.apk, jetifier class path.
set -euo pipefail
target=$1; framework=$2; jetifier_cp=$3
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar-x" "$target/aar-jetified" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/aar-jetified" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    case $name in
        com.roomorama.*|com.astuetz.*|asia.ivity.*)
            java -cp "$jetifier_cp" "$base/build/Jetify.java" "$aar" "$target/aar-jetified/$name.aar"
            aar="$target/aar-jetified/$name.aar";;
    esac
    dir="$target/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    classes="$target/classes"
    case $name in androidx.test*) classes="$target/test-classes";; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

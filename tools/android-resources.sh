#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven resolved, puts their
# classes on the class path, compiles the resources with Debian's aapt into R classes and a
# resource package, and writes Robolectric's config. Arguments: target dir, generated R dir.
set -euo pipefail
target=$1
gen=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

read_list() { tr ':' '\n' < "$1" | grep -v '^$' | sort -u; }
read_list "$target/aars-main.txt" > "$target/aars-main.lst"
read_list "$target/aars-test.txt" | comm -23 - "$target/aars-main.lst" > "$target/aars-test-only.lst"

unpack() { # aar file, folder for its classes
    local name dir
    name=$(basename "$1" .aar)
    dir="$aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        # aapt 1 reads neither <id name=".."/> in values nor format= on android: attribute redeclarations
        [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    return 0
}

res_args=(-S "$root/src/main/res")
packages=()
while read -r aar; do
    unpack "$aar" "$target/classes"
    dir="$aars/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done < "$target/aars-main.lst"
while read -r aar; do
    unpack "$aar" "$target/test-classes"
done < "$target/aars-test-only.lst"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# Comments make up most of the generated R files and only slow the compilers down
find "$gen" -name R.java -exec sed -i -e '/^\s*\/\*\*/,/\*\//d' -e '/^\s*\/\//d' {} +

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=atv.pingvi.lampishe
EOF

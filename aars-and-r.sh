#!/bin/bash
# Run by pom.xml after copy-dependencies: puts the classes of each AAR on the class path
# (test-scope AARs on the tests' only) and makes R with Debian's aapt from src/main/res and
# the AARs' resources. $1 is the build folder.
set -e
target=$1
overlays=() packages=()
for aar in "$target"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$target/aar/$(basename "$aar" .aar)
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    rm -rf "$dir" && mkdir -p "$dir" "$classes"
    (cd "$dir" && jar xf "$aar")
    (cd "$classes" && jar xf "$dir/classes.jar")
    if [ "$scope" = compile ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        overlays+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (AAR_DIR/main, AAR_DIR/test), then makes R.java (the app's
# and the library R classes the code imports) and the packaged resources (manifest, res, assets)
# that Robolectric loads, with Debian's aapt.
# Usage: aapt.sh AAR_DIR R_DIR RESOURCE_APK
set -e
aars=$1 rdir=$2 apk=$3
cd "$(dirname "$0")"
for aar in "$aars"/*/*.aar; do
    [ -d "${aar%.aar}" ] || unzip -q -o "$aar" -d "${aar%.aar}"
done
args=() packages=(com.elvishew.okskin)
for dir in "$aars"/main/*/; do
    [ -d "$dir/res" ] || continue
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$rdir" -F "$apk" --extra-packages "$extra"

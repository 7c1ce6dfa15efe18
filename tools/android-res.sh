#!/usr/bin/env bash
# Unpacks every AAR dependency (its classes into target/classes, its res/ into the aapt run) and
# compiles the app's resources with Debian's aapt, writing R for the app, each library and the
# OpenVPN stand-in in stubs/.
set -e
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r"
read -r paths < "$out/aars.txt" || true
res_args=(-S src/main/res -S stubs/res)
packages=de.blinkt.openvpn
IFS=: read -ra aars <<< "$paths"
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir="$out/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"

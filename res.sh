# Run by Maven before compiling: unpacks the AARs that it copied into target/aars (their classes into
# target/classes), makes R for the app and each library with aapt, and tells Robolectric where they are.
set -e
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=
for aar in "$t"/aars/*.aar; do
    d=${aar%.aar}
    unzip -qo "$aar" -d "$d"
    unzip -qo "$d/classes.jar" -d "$t/classes"
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "${packages#:}"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelvirix.busy.app
EOF

#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs are copied into target/aar:
# unpacks them, puts their classes on the class paths, makes R and the resource apk with Debian's aapt,
# builds the asset rallelor.db, tells Robolectric where the app's resources are, and makes the
# content server stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets" \
         "$target/test-classes/com/android/tools"

res_args=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
    for lib in "$aar"/libs/*.jar; do
        [ -f "$lib" ] && unzip -qo "$lib" -d "$target/classes"
    done
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

rm -f "$target/assets/rallelor.db"
sqlite3 "$target/assets/rallelor.db" < src/main/sql/rallelor.sql

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --auto-add-overlay --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=raagani.com
PROPS

# The content server stand-in's certificate, and a trust store that holds it for the app's JVM
if [ ! -f "$target/truststore.p12" ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=media-server.example \
        -ext SAN=dns:media-server.example,dns:media.example,dns:cdn.example,dns:thumbnails.example \
        -keystore "$target/server.p12" -storetype PKCS12 -storepass changeit -noprompt
    keytool -exportcert -alias server -keystore "$target/server.p12" -storepass changeit \
        -file "$target/server.crt"
    keytool -importcert -alias server -file "$target/server.crt" -keystore "$target/truststore.p12" \
        -storetype PKCS12 -storepass changeit -noprompt
fi
# The certificate the app is signed with on the stand-in device
if [ ! -f "$target/app.crt" ]; then
    keytool -genkeypair -alias app -keyalg RSA -keysize 2048 -validity 3650 -dname CN=Rallelor \
        -keystore "$target/app.p12" -storetype PKCS12 -storepass changeit -noprompt
    keytool -exportcert -alias app -keystore "$target/app.p12" -storepass changeit -file "$target/app.crt"
fi

#!/bin/bash
# Build step: unpacks the served Android libraries, makes the replacement server's
# certificate (its own trust store) and runs aapt to make R and the resource apk.
set -e
cd "$(dirname "$0")/.."
L=target/libs
for lib in pulltorefresh viewpagerindicator; do
  [ -d $L/$lib ] || unzip -oq $L/$lib.apklib -d $L/$lib
done
# IcsLinearLayout and its users don't compile on SDK 35; the app uses none of them.
rm -f $L/viewpagerindicator/src/com/viewpagerindicator/{IcsLinearLayout,TabPageIndicator,IconPageIndicator}.java
# PhotoView's classes go straight into the compile output, which is on every class path.
[ -d target/classes/uk ] || { unzip -oq $L/photoview.aar classes.jar -d $L/photoview && unzip -oq $L/photoview/classes.jar -d target/classes; }
[ -f $L/monitor.jar ] || { unzip -oq $L/monitor.aar classes.jar -d $L/monitor && mv $L/monitor/classes.jar $L/monitor.jar; }
if [ ! -f target/stub.p12 ]; then
  SAN=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=photos.example" \
    -ext "SAN=$SAN" -keystore target/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay \
  --extra-packages com.handmark.pulltorefresh.library:com.viewpagerindicator \
  -M src/main/AndroidManifest.xml -S src/main/res -S $L/pulltorefresh/res -S $L/viewpagerindicator/res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.ap_

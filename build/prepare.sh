#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this script
#  1. unpacks each AAR that Maven copied to target/aars: its classes.jar (and libs/*.jar) into
#     target/classes, its res/ into target/aar-res (with the few lines aapt 1 can't read mended);
#  2. compiles the app's res with the libraries' res through Debian's aapt into R.java for every
#     package named below and into target/resources.ap_, which Robolectric loads
#     (com/android/tools/test_config.properties);
#  3. copies src/main/java, less the files listed in build/left-out.txt, to target/src;
#  4. builds the smart-engine stand-in's empty native library (stubs/com/garretec/jniidengine.c)
#     with the host's gcc into target/native, the tests' java.library.path.
set -euo pipefail
base="$1"
# the list of files left out; -Dleftout=/dev/null compiles every file (to list what is still missing)
leftout="${2:-$1/build/left-out.txt}"
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/aar-res"

# 1. AARs (again only when the set of AARs changed)
stamp="$t/aar-res/.stamp"
list=$(ls "$t/aars" | sort | sha1sum | cut -c1-40)
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$list" ]; then
  rm -rf "$t/aar-res" "$t/aar-x"; mkdir -p "$t/aar-res" "$t/aar-x"
  for a in "$t"/aars/*.aar; do
    n=$(basename "$a" .aar); d="$t/aar-x/$n"
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      cp -r "$d/res" "$t/aar-res/$n"
      # declare the library's ids up front (from its R.txt): aapt 1 rejects forward @id references
      if [ -f "$d/R.txt" ] && grep -q '^int id ' "$d/R.txt"; then
        mkdir -p "$t/aar-res/$n/values"
        { echo '<resources>'; awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"; echo '</resources>'; } \
          > "$t/aar-res/$n/values/aar_ids.xml"
      fi
      echo "$pkg" > "$t/aar-res/$n.package"
    fi
  done
  # aapt 1 (API 29) knows neither android:lStar nor <id name="x"/>, nor a format on android: attrs
  grep -rlE 'android:lStar|<id name=|format="[^"]*" name="android:' "$t/aar-res" | while read -r f; do
    sed -i -E 's/ android:lStar="[^"]*"//g; /<attr name="android:lStar"/d; s/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' "$f"
  done
  echo "$list" > "$stamp"
fi

# 2. Resources
app_pkgs="com.gallaza.gallazaSdk:net.talriria.android.idlive.face.iad:app.ids:ids:resources:gallaza.resources:app.res"
res_args=(); lib_pkgs=""
for p in "$t"/aar-res/*.package; do
  [ -f "$p" ] || continue
  res_args+=(-S "${p%.package}"); lib_pkgs="$lib_pkgs:$(cat "$p")"
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$fw" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$app_pkgs$lib_pkgs"
# androidx.core (>= 1.7) reads R.styleable.ColorStateListItem_android_lStar, an attribute aapt 1
# can't declare (API 31, dropped above): point it at the library's own lStar attribute
find "$t/generated-sources/r" -name R.java -exec sed -i -E \
  's/^( *public static final int ColorStateListItem_lStar = ([0-9]+);)$/\1\n        public static final int ColorStateListItem_android_lStar = \2;/' {} +
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.gallaza.gallazaApp
PROPS

# 3. Sources that compile
rm -rf "$t/src"; cp -r "$base/src/main/java" "$t/src"
{ grep -vE '^\s*(#|$)' "$leftout" || true; } | while read -r f; do
  rm -f "$t/src/${f#src/main/java/}"
done

# 4. The smart-engine stand-in's native library, built for this machine
mkdir -p "$t/native"
gcc -shared -fPIC -o "$t/native/libjniidengine.so" "$base/stubs/com/garretec/jniidengine.c"

#!/usr/bin/env bash
# 1) classes of test-only AARs (e.g. androidx.test:monitor from Robolectric) -> target/test-aar-classes
#    (added to surefire's additionalClasspathElements)
# 2) aapt: R.java for the app package + every library package (--extra-packages), resource apk
#    target/resources.ap_, Robolectric's com/android/tools/test_config.properties
# 3) the first-commit sources that compile -> target/src-built: src/main/java less the files named
#    in build/not-built.txt (one path a line, relative to src/main/java; '#' starts a comment)
# usage: android-prepare.sh APP_BASEDIR LIBS_DIR(=android-libs/target/aars)
set -euo pipefail
base=$(cd "$1" && pwd); libs=$(cd "$2" && pwd)
fw=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
t="$base/target"
main="$base/../src/main"
rm -rf "$t/src-built"; mkdir -p "$t/src-built"
(cd "$main/java" && find . -name '*.kt' -o -name '*.java' | sed 's|^\./||' | sort) \
  | grep -vxF -f <(sed 's/#.*//; s/[[:space:]]*$//; /^$/d' "$base/build/not-built.txt"; echo '//none//') \
  | (cd "$main/java" && xargs -r -d '\n' cp --parents -t "$t/src-built")
mkdir -p "$t/test-aar-classes"
for f in "$t"/aar-files/test/*.aar; do
  [ -e "$f" ] || continue
  n=$(basename "$f" .aar)
  [ -d "$libs/$n" ] && continue            # already in android-libs (main class path)
  [ -f "$t/test-aar-classes/.$n" ] && continue
  tmp=$(mktemp -d); unzip -q -o "$f" classes.jar 'libs/*' -d "$tmp" >/dev/null 2>&1 || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$t/test-aar-classes" >/dev/null 2>&1 || true; done
  rm -rf "$tmp"; touch "$t/test-aar-classes/.$n"
done
# 4) the hosts file the tests' JVM resolves names with: the app's hosts on a loopback address of
#    this checkout's own, so the backend stand-ins of several checkouts on one machine don't clash
ip="127.0.$(( $(printf '%s' "$base" | cksum | cut -d' ' -f1) % 250 + 1 )).1"
sed "s/^127\.0\.0\.1 /$ip /" "$base/../stubs/backend/hosts" > "$t/hosts"
gen="$t/generated-sources/r"; cfg="$t/generated-test-resources/com/android/tools"
rm -rf "$gen"; mkdir -p "$gen" "$cfg"
args=(-S "$main/res")
pkgs=()
for d in "$libs"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "${d%/}/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -I "$fw" $( [ -d "$main/assets" ] && echo -A "$main/assets" ) "${args[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$t/resources.ap_"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$main/AndroidManifest.xml" | head -1)
cat > "$cfg/test_config.properties" <<EOP
android_resource_apk=$t/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=$app_pkg
EOP
echo "android-prepare: $((${#args[@]}/2)) res dirs, ${#pkgs[@]} library packages -> $gen, $t/resources.ap_"

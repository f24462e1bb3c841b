#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): stages the sources that are in the build,
# puts each AAR's classes.jar on the class paths, and compiles the manifest and resources with aapt
# into R (app and AAR packages) and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources: src/main/java less build/excluded-sources.txt, plus the library stand-ins in stubs/libs
rm -rf "$T/staged-src"; mkdir -p "$T/staged-src"
( cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort ) > "$T/all-sources.txt"
grep -v -e '^#' -e '^$' build/excluded-sources.txt | sort -u > "$T/excluded.txt" || true
python3 - "$T" <<'PY'
import fnmatch, os, shutil, sys
t = sys.argv[1]
pats = [l.strip() for l in open(os.path.join(t, "excluded.txt")) if l.strip()]
for p in open(os.path.join(t, "all-sources.txt")).read().split():
    if any(p == x or fnmatch.fnmatch(p, x) or (x.endswith("/") and p.startswith(x)) for x in pats):
        continue
    d = os.path.join(t, "staged-src", p)
    os.makedirs(os.path.dirname(d), exist_ok=True)
    shutil.copy2(os.path.join("src/main/java", p), d)
PY
if [ -d stubs/libs/java ]; then cp -r stubs/libs/java/. "$T/staged-src/"; fi

# 2. AARs: classes.jar into the class paths, res/ and package names for aapt
mkdir -p "$T/classes" "$T/test-classes" "$T/aar"
packages=(); resdirs=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  name=$(echo "${aar#$T/aars/}" | tr '/' '_'); out="$T/aar/${name%.aar}"
  rm -rf "$out"; mkdir -p "$out"; unzip -q -o "$aar" -d "$out"
  case "$aar" in
    */androidx/test/*) dest="$T/test-classes" ;;
    *) dest="$T/classes" ;;
  esac
  if [ -f "$out/classes.jar" ]; then unzip -q -o "$out/classes.jar" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; fi
  case "$aar" in */androidx/test/*) continue ;; esac
  pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then resdirs+=(-S "$out/res"); fi
done

# 3. aapt: R for the app and every AAR package, and the resource package
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
mkdir -p src/main/res
args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${resdirs[@]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt "${args[@]}" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/jike.ap_"

# 4. where Robolectric finds the app
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/jike.ap_
android_custom_package=com.landaren.jike
PROPS

#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin copied the AARs to $OUT/aar/main (compile scope) and $OUT/aar/test.
#   1. explode each AAR; put its classes.jar (and libs/*.jar) classes into target/classes
#      (main AARs) or target/test-classes (test AARs): both are on javac's, kotlinc's and
#      surefire's class path already, so no class path surgery is needed.
#   2. aapt (v1, Debian) links src/main/res + every AAR's res/ against framework-res.apk:
#      R.java for the app package and for each library package whose classes use their own R,
#      plus the resource APK that Robolectric loads (binary resources mode).
#   3. write com/android/tools/test_config.properties into target/test-classes.
# Usage: android-res.sh <basedir> <build dir> [extra R packages, colon separated]
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$2
EXTRA_R=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
    echo "android-res.sh: needs Debian's aapt and framework-res.apk:" >&2
    echo "  apt-get update && apt-get install -y aapt android-framework-res" >&2
    exit 1
fi

X=$OUT/aar/x                 # exploded AARs
GEN=$OUT/generated-sources/r # R.java files
RO=$OUT/robolectric          # manifest + resource apk for Robolectric
mkdir -p "$X" "$GEN" "$RO" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# 1. explode AARs, classes into the output directories
explode() { # <dir with .aar files> <classes dir>
    local aar d j
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$X/$(basename "$aar" .aar)
        if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
            rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        fi
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    return 0
}
explode "$OUT/aar/main" "$OUT/classes"
explode "$OUT/aar/test" "$OUT/test-classes"

# 2. aapt. -S order = priority (first wins): app first, then AARs, dependents before their
# dependencies. An AAR's R.txt lists its own and all its dependencies' resources, so sorting by
# R.txt size (largest first) puts every library before the ones it depends on.
RES_ARGS=(-S "$RES")
while read -r _ d; do
    RES_ARGS+=(-S "$d/res")
done < <(for d in "$OUT"/aar/x/*/; do
             d=${d%/}
             [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
             # only main (compile scope) AARs carry app resources
             [ -f "$OUT/aar/main/$(basename "$d").aar" ] || continue
             echo "$(wc -l < "$d/R.txt" 2>/dev/null || echo 0) $d"
         done | sort -k1,1nr -k2)

# R classes: one per library package whose own classes reference <package>.R (found in
# classes.jar), plus any the app names itself (third argument).
PKGS=()
for d in "$X"/*/; do
    [ -f "$d/classes.jar" ] && [ -f "$d/AndroidManifest.xml" ] || continue
    [ -f "$OUT/aar/main/$(basename "$d").aar" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] || continue
    # (no grep -q: with pipefail, an early exit of grep would fail the pipe through SIGPIPE)
    if unzip -p "$d/classes.jar" | grep -a "${p//.//}/R\\$" >/dev/null; then PKGS+=("$p"); fi
done
[ -n "$EXTRA_R" ] && PKGS+=("$EXTRA_R")
EXTRA_ARGS=()
[ ${#PKGS[@]} -gt 0 ] && EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")

# The manifest Robolectric reads (no library manifest merging: the support AARs declare no
# components; an AAR that declares activities/providers/services needs them copied in).
cp "$MANIFEST" "$RO/AndroidManifest.xml"

ASSET_ARGS=()
[ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

rm -rf "$GEN" && mkdir -p "$GEN"
"$AAPT" package -f -m \
    --auto-add-overlay \
    --no-version-vectors \
    -M "$RO/AndroidManifest.xml" \
    -I "$FRAMEWORK_RES" \
    "${RES_ARGS[@]}" \
    "${ASSET_ARGS[@]}" \
    -J "$GEN" \
    "${EXTRA_ARGS[@]}" \
    -F "$RO/resources.ap_"

# 3. Robolectric's build-system API file (only these three keys are read by 4.18.1)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$RO/AndroidManifest.xml
android_resource_apk=$RO/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
EOF
echo "android-res.sh: $((${#RES_ARGS[@]} / 2)) res dirs; R classes for the app and ${PKGS[*]:-no library}"

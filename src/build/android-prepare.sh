#!/usr/bin/env bash
# Prepares Android libraries (AARs) and resources for a plain-Maven build.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath
# wrote the AAR file lists (Maven resolution order) to target/aar/{main,test}.txt.
#  1. explodes every AAR (target/aar/exploded/<name>) and makes its res/ digestible for Debian's
#     aapt/aapt2 + API-29 framework-res (src/build/AarResFix.java, JDK single-file source launcher)
#  2. unpacks classes.jar (+ libs/*.jar) of compile/runtime AARs into target/classes, of
#     test-only AARs (androidx.test:monitor, espresso-idling-resource) into target/test-classes
#  3. runs aapt (v1; or aapt2 with arg 5 = aapt2, same Debian package "aapt") over app res + every
#     AAR res -> R.java for the app and every library package (+ extra packages, arg 6), and the
#     binary resource apk target/aar/resources.ap_ (assets included: Robolectric reads them from it)
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
# Needs: bash, unzip, aapt, android-framework-res, JDK 17. Nothing arch-specific.
# Usage: android-prepare.sh <basedir> <build dir> <framework-res.apk> <android-all.jar> [aapt|aapt2] [extra R packages a:b]
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$2; FW=$3; ANDROID_ALL=$4; AAPT=${5:-aapt}; APP_EXTRA=${6:-}
mkdir -p "$OUT"; OUT=$(cd "$OUT" && pwd)
AAR=$OUT/aar; EXP=$AAR/exploded; GEN=$OUT/generated-sources/aapt
MANIFEST=$BASE/src/main/AndroidManifest.xml
FW_API=${ANDROID_FW_API:-29}   # Debian's android-framework-res is Android 10 = API 29
for t in $AAPT unzip java; do command -v $t >/dev/null || { echo "$t missing (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }; done
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$AAR" "$GEN" "$OUT/classes" "$OUT/test-classes/com/android/tools"

aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
name_of() { # .../repository/<group path>/<artifact>/<version>/<artifact>-<version>.aar
  local v a g; v=$(basename "$(dirname "$1")"); a=$(basename "$(dirname "$(dirname "$1")")")
  g=$(basename "$(dirname "$(dirname "$(dirname "$1")")")"); echo "$g.$a-$v"; }
unpack_classes() { # $1 exploded dir, $2 classes output dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$2"
  done
  # keep META-INF/*.kotlin_module (kotlinc needs them to see top-level/extension functions);
  # drop what would confuse the class path (multi-release classes, signatures, module-info)
  rm -rf "$2/META-INF/versions" "$2/module-info.class" "$2/META-INF/MANIFEST.MF" "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA
}
MAIN_AARS=$(aars "$AAR/main.txt"); TEST_AARS=$(aars "$AAR/test.txt")
STAMP="$FW $FW_API $(cat "$BASE/src/build/android-prepare.sh" "$AAR/main.txt" "$AAR/test.txt" "$BASE/src/build/AarResFix.java" | md5sum)"

# 1. explode + fix resources (only when the AAR set changed)
if [ "$(cat "$EXP/.stamp" 2>/dev/null)" != "$STAMP" ]; then
  rm -rf "$EXP"; mkdir -p "$EXP"
  for f in $TEST_AARS; do unzip -q -o "$f" -d "$EXP/$(name_of "$f")"; done  # test list includes main
  aapt dump resources "$FW" | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([^:]*\): flags=0x40000000$/\1/p' > "$AAR/framework-public.txt"
  RES_DIRS=(); for f in $MAIN_AARS; do d=$EXP/$(name_of "$f")/res; [ -d "$d" ] && RES_DIRS+=("$d"); done
  java "$BASE/src/build/AarResFix.java" fix "$AAR/framework-public.txt" "$FW_API" "$EXP/removed-styleable-attrs.txt" "${RES_DIRS[@]}"
  echo "$STAMP" > "$EXP/.stamp"
fi

# 2. library classes onto the compile / test class path (only when missing or the AAR set changed)
if [ "$(cat "$OUT/classes/.aar-stamp" 2>/dev/null)" != "$STAMP" ]; then
  for f in $MAIN_AARS; do unpack_classes "$EXP/$(name_of "$f")" "$OUT/classes"; done
  echo "$STAMP" > "$OUT/classes/.aar-stamp"
fi
if [ "$(cat "$OUT/test-classes/.aar-stamp" 2>/dev/null)" != "$STAMP" ]; then
  for f in $TEST_AARS; do
    case " $MAIN_AARS " in *" $f "*) ;; *) unpack_classes "$EXP/$(name_of "$f")" "$OUT/test-classes";; esac
  done
  echo "$STAMP" > "$OUT/test-classes/.aar-stamp"
fi

# 3. aapt: app res first (wins), then libraries in Maven order; R for app + each library package
RES_ARGS=(); ASSET_ARGS=(); PKGS=()
[ -d "$BASE/src/main/res" ] && RES_ARGS+=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
for f in $MAIN_AARS; do
  d=$EXP/$(name_of "$f")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); PKGS+=("$pkg")
  elif [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" $(echo "$APP_EXTRA" | tr ':,' '  ') | sort -u | paste -sd: -)
RES_STAMP="$STAMP $AAPT $EXTRA $( { find "$BASE/src/main/res" "$BASE/src/main/assets" "$MANIFEST" -type f -printf '%p %T@ %s\n' 2>/dev/null || true; } | sort | md5sum)"
if [ "$(cat "$AAR/.res-stamp" 2>/dev/null)" != "$RES_STAMP" ] || [ ! -f "$AAR/resources.ap_" ] || [ ! -d "$GEN/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1 | tr . /)" ]; then
rm -rf "$GEN" "$AAR/.res-stamp"; mkdir -p "$GEN"
if [ "$AAPT" = aapt ]; then
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$AAR/resources.ap_"
{ set +x; } 2>/dev/null
else # aapt2 (same Debian package): compile each res dir, link libraries lowest priority first
  LINK_IN=(); n=${#RES_ARGS[@]}
  for ((i=n-1; i>=1; i-=2)); do
    dir=${RES_ARGS[$i]}; flat=$dir.flat.zip
    case "$dir" in "$EXP"/*) [ -f "$flat" ] || aapt2 compile --dir "$dir" -o "$flat";;
                   *) flat=$AAR/app-res.flat.zip; aapt2 compile --dir "$dir" -o "$flat";; esac
    if [ ${#LINK_IN[@]} -eq 0 ]; then LINK_IN+=("$flat"); else LINK_IN+=(-R "$flat"); fi
  done
  set -x
  aapt2 link --auto-add-overlay --no-version-vectors \
    --manifest "$MANIFEST" -I "$FW" "${ASSET_ARGS[@]}" \
    --java "$GEN" --extra-packages "$EXTRA" \
    -o "$AAR/resources.ap_" "${LINK_IN[@]}"
  { set +x; } 2>/dev/null
fi
# R.styleable entries for framework attrs newer than API 29 (e.g. ColorStateListItem_android_lStar)
java "$BASE/src/build/AarResFix.java" patch-r "$ANDROID_ALL" "$EXP/removed-styleable-attrs.txt" "$GEN"
echo "$RES_STAMP" > "$AAR/.res-stamp"
else echo "android-prepare: resources unchanged, aapt skipped"; fi

# 4. Robolectric build-system API (read by org.robolectric.internal.DefaultManifestFactory)
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$AAR/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
PROPS
echo "android-prepare: $(echo "$MAIN_AARS" | wc -w) AARs, R.java for app + ${#PKGS[@]} library packages"

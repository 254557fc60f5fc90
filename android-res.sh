#!/usr/bin/env bash
# Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs, compiles the app's and the
# libraries' resources with Debian's aapt (AAPT1) and writes R.java for the app and for each library package.
# Argument: the framework-res.apk that aapt links against.
set -euo pipefail
cd "$(dirname "$0")"
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
AAR=$T/aar
OUT=$T/android
GEN=$T/generated-sources/r
mkdir -p "$AAR" "$OUT" "$GEN" "$T/classes" "$T/test-classes"

RES_ARGS=() ASSET_ARGS=() PKGS=()
unpack() { # $1 = list file, $2 = classes dir
  [ -f "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r f || [ -n "$f" ]; do [ -n "$f" ] && echo "$f"; done > "$1.lines"
  while read -r f; do
    local v a g d
    v=$(basename "$(dirname "$f")"); a=$(basename "$(dirname "$(dirname "$f")")")
    g=$(dirname "$(dirname "$(dirname "$f")")"); g=${g#*/repository/}; g=${g//\//.}
    d=$AAR/${g}_$a
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
      if [ -d "$d/res" ]; then # AAPT2-era syntax that AAPT1 rejects
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
      fi
      touch "$d/.done"
    fi
  done < "$1.lines"
}
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"

while read -r f; do
  v=$(basename "$(dirname "$f")"); a=$(basename "$(dirname "$(dirname "$f")")")
  g=$(dirname "$(dirname "$(dirname "$f")")"); g=${g#*/repository/}; g=${g//\//.}
  d=$AAR/${g}_$a
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):$d/R.txt")
done < "$T/aars-main.txt.lines"

# Every @+id/... of any res dir, declared once (library layouts use ids before they declare them)
mkdir -p "$OUT/ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  for ((i=1; i<${#RES_ARGS[@]}; i+=2)); do echo "${RES_ARGS[$i]}"; done | xargs grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$OUT/ids/values/ids.xml"

APP_ASSETS=()
[ -d src/main/assets ] && APP_ASSETS=(-A src/main/assets)
# One aapt run; with several -A only the first is used by aapt 1, so library assets are merged into one folder
if [ ${#ASSET_ARGS[@]} -gt 0 ]; then
  rm -rf "$OUT/assets"; mkdir -p "$OUT/assets"
  for ((i=${#ASSET_ARGS[@]}-1; i>0; i-=2)); do cp -r "${ASSET_ARGS[$i]}"/. "$OUT/assets/"; done
  [ -d src/main/assets ] && cp -r src/main/assets/. "$OUT/assets/"
  APP_ASSETS=(-A "$OUT/assets")
fi
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${RES_ARGS[@]}" -S "$OUT/ids" "${APP_ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# Library R classes: the symbols of each library's R.txt that the app's table holds, with the app's values
for p in "${PKGS[@]}"; do
  pkg=${p%%:*}; rtxt=${p#*:}
  [ "$pkg" = com.ixvenor.wzb ] && continue
  dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  awk -v pkg="$pkg" '
    FNR==NR { key=$1" "$2" "$3; val=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",val); have[key]=val; next }
    { key=$1" "$2" "$3; if (key in have) { t[$2]=t[$2] "    public static " $1 " " $3 " = " have[key] ";\n" } }
    END { printf "package %s;\npublic final class R {\n", pkg
          for (c in t) printf "  public static final class %s {\n%s  }\n", c, t[c]
          print "}" }' "$OUT/R.txt" "$rtxt" > "$dir/R.java"
done

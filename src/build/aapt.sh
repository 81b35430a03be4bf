#!/usr/bin/env bash
# Usage: aapt.sh <basedir> <build-dir> [extra R packages, colon-separated]
# Reads (written just before by maven-dependency-plugin:build-classpath, in Maven classpath order):
#   <build-dir>/aars-main.txt  AAR files in compile + runtime scope
#   <build-dir>/aars-all.txt   AAR files in every scope (test included)
set -euo pipefail
base=$1; out=$2; extra_arg=${3:-}
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
gen=$out/generated-sources/r
extra_pkgs=()                             # R copies wanted besides the manifest's package
[ -n "$extra_arg" ] && IFS=: read -r -a extra_pkgs <<< "$extra_arg"

mkdir -p "$gen" "$out/classes" "$out/test-classes" "$out/aars" "$out/tmp"
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t main_aars < <(read_list "$out/aars-main.txt")
mapfile -t all_aars < <(read_list "$out/aars-all.txt")

res_args=(-S "$base/src/main/res")
for aar in "${all_aars[@]}"; do
  d=$out/aars/$(basename "$aar" .aar)
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    # aapt (v1) does not know the aapt2-era <id name="x"/> tag: rewrite it to <item type="id"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  dest=$out/test-classes
  # no grep -q: its early exit can kill printf, and pipefail then reads a main AAR as test-only
  if printf '%s\n' "${main_aars[@]}" | grep -xF "$aar" >/dev/null; then
    dest=$out/classes
    if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
      extra_pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  fi
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
done

asset_args=()
if [ -d "$base/src/main/assets" ]; then asset_args=(-A "$base/src/main/assets"); fi

extra=$(printf '%s\n' ${extra_pkgs[@]+"${extra_pkgs[@]}"} | sed '/^$/d' | sort -u | paste -sd:)
extra_args=()
if [ -n "$extra" ]; then extra_args=(--extra-packages "$extra"); fi

# -f overwrite, -m package dirs under -J, --auto-add-overlay: later -S dirs may add resources.
# No --non-constant-id: ids stay final, so switch (R.id.x) compiles.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  ${extra_args[@]+"${extra_args[@]}"} \
  -J "$gen" -F "$out/app-res.apk"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R packages: $(grep -o 'package="[^"]*"' "$manifest" | cut -d'"' -f2):$extra"

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, merges their classes into target/aar-classes.jar
# (the system dependency of the pom) and runs Debian's aapt: R.java for the app and every library
# package, and target/resources.ap_ that Robolectric loads.
set -euo pipefail
T=${1:-target}
X=$T/aar-x
if [ ! -f "$T/aar-classes.jar" ] || [ -n "$(find "$T/aar" -newer "$T/aar-classes.jar" -name '*.aar')" ]; then
  rm -rf "$X" "$T/aar-classes"
  mkdir -p "$X" "$T/aar-classes"
  for f in "$T"/aar/*.aar; do
    n=$(basename "$f" .aar)
    mkdir -p "$X/$n"
    unzip -qo "$f" -d "$X/$n"
    for j in "$X/$n"/classes.jar "$X/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$T/aar-classes"; fi
    done
  done
  rm -rf "$T/aar-classes/META-INF"
  (cd "$T/aar-classes" && jar cf ../aar-classes.jar .)
fi
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$X"/*/AndroidManifest.xml | sort -u | paste -sd: -)
res=()
# androidx.core (for flexbox 3) repeats support-compat's attributes with other formats: only its ids go in
for r in "$X"/*/res; do case "$r" in "$X"/androidx.core.*) ;; *) res+=(-S "$r") ;; esac; done
mkdir -p "$T/androidx-core-ids/values"
{ echo '<resources>'; grep -h 'type="id"' "$X"/androidx.core.*/res/values/values.xml; echo '</resources>'; } > "$T/androidx-core-ids/values/ids.xml"
res+=(-S "$T/androidx-core-ids")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

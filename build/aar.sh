#!/usr/bin/env bash
# Maven's generate-sources step: puts the resolved AARs' classes into target/classes and makes
# R (for the app and each AAR package) and the resource apk with Debian's aapt (AAPT1).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/generated-sources/aapt
mkdir -p target/classes target/aars "$out"
res=(-S src/main/res)
pkgs=()
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir=target/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # AAPT1 reads neither <id name=".."/>, format= on android: attrs in styleables, nor @id/ refs to ids it has not seen.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  # The project's own copy of a class wins over the AAR's: never overwrite.
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -n "$jar" -d target/classes
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -J "$out" --extra-packages "$extra" -F target/resources.ap_
# Library R classes become thin subclasses of the app's R inner classes: the JVM finds a static
# field in a superclass, and javac compiles a few lines instead of a full R copy per package.
app=$out/app/uk/co/incase/willans/R.java
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$app"
inner=$(sed -n -E 's/^\s*public static class ([a-z_]+) \{/\1/p' "$app")
for pkg in ${extra//:/ }; do
  {
    echo "package $pkg;"
    echo "public final class R {"
    for c in $inner; do echo "  public static class $c extends app.uk.co.incase.willans.R.$c {}"; done
    echo "}"
  } > "$out/${pkg//.//}/R.java"
done

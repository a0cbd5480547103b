#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project directory, after
# maven-dependency-plugin copied every AAR of the dependency tree to target/aars (compile and
# runtime scope) and target/aars-test (test scope). Needs: apt-get install aapt android-framework-res unzip
#  1. each AAR is unzipped to target/aar/NAME; its classes.jar and libs/*.jar go to target/classes
#     (test-scope AARs: target/test-classes), so javac and surefire see them;
#  2. Debian's aapt links src/main/res and every AAR's res against framework-res.apk into
#     target/resources.ap_ and writes the app's R.java to target/generated-sources/r;
#  3. each AAR package with resources gets an R.java with the symbols of its own R.txt (values
#     from the app's), except a package whose R.java is kept by hand in src/main/java;
#  4. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are.
set -euo pipefail
P=$PWD; T=$P/target; GEN=$T/generated-sources/r
MANIFEST=$P/src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for c in aapt unzip perl; do command -v $c >/dev/null || { echo "android-res.sh: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$T/aar"; mkdir -p "$GEN" "$T/aar" "$T/classes" "$T/test-classes/com/android/tools"

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
classes_to() { for j in "$1"/classes.jar "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; true; }
APP_PKG=$(pkg_of "$MANIFEST")
res=(); [ -d src/main/res ] && res+=(-S "$P/src/main/res")
[ -d stubs/res ] && res+=(-S "$P/stubs/res")   # attributes of the library stand-ins' views
assets=(); [ -d src/main/assets ] && assets+=(-A "$P/src/main/assets")
libs=()
for a in "$T"/aars/*.aar "$T"/aars-test/*.aar; do
  [ -f "$a" ] || continue
  d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  if [ "$(basename "$(dirname "$a")")" = aars-test ]; then classes_to "$d" "$T/test-classes"; continue; fi
  classes_to "$d" "$T/classes"
  pkg=$(pkg_of "$d/AndroidManifest.xml")
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] \
     && [ ! -f "src/main/java/${pkg//.//}/R.java" ]; then libs+=("$pkg=$d/R.txt"); fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # aapt2-only syntax that Debian's aapt (aapt1) rejects
  find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
    s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
    s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{="\@id/}{="\@+id/}g' {} +
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" \
  ${res[@]+"${res[@]}"} ${assets[@]+"${assets[@]}"} \
  -J "$GEN" --output-text-symbols "$T" -F "$T/resources.ap_"

perl -e '
  my ($all, $gen, @libs) = @ARGV; my (%val, %out);
  open my $f, "<", $all or die $!;
  while (<$f>) { chomp; my ($t, $c, $n, $v) = split / /, $_, 4; $val{"$c $n"} = "public static final $t $n = $v;"; }
  for (@libs) { my ($pkg, $txt) = split /=/, $_, 2; open my $r, "<", $txt or die $!;
    while (<$r>) { my (undef, $c, $n) = split / /; $out{$pkg}{$c}{$n} = $val{"$c $n"} if $val{"$c $n"}; } }
  for my $pkg (keys %out) { (my $dir = $pkg) =~ s{\.}{/}g; $dir = "$gen/$dir"; system("mkdir", "-p", $dir);
    open my $j, ">", "$dir/R.java" or die $!; print $j "package $pkg;\n\npublic final class R {\n";
    for my $c (sort keys %{$out{$pkg}}) { print $j "  public static final class $c {\n";
      print $j "    $out{$pkg}{$c}{$_}\n" for sort keys %{$out{$pkg}{$c}}; print $j "  }\n"; }
    print $j "}\n"; }' "$T/R.txt" "$GEN" ${libs[@]+"${libs[@]}"}

printf '%s\n' "android_merged_manifest=$MANIFEST" "android_resource_apk=$T/resources.ap_" \
  "android_custom_package=$APP_PKG" > "$T/test-classes/com/android/tools/test_config.properties"

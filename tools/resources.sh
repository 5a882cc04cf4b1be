#!/bin/bash
# Unpacks the library AARs (classes into target/classes, res for aapt), jetifies the ones built on the
# old support library, and has Debian's aapt make R for the app and each library, and target/resources.ap_.
set -e
T=${1:-target}
X=$T/aar-x
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r
if [ ! -f $X/.done ] || [ -n "$(find $T/aar -newer $X/.done -name '*.aar')" ]; then
  rm -rf $X && mkdir -p $X
  for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    case $name in
      com.afollestad.material-dialogs.core-*|com.daimajia.swipelayout.library-*|me.zhanghai.android.materialprogressbar.library-*|com.daimajia.androidanimations.library-*)
        java -cp "$T/jetifier/*" tools/Jetify.java "$aar" "$X/$name.jetified.aar" >/dev/null
        aar=$X/$name.jetified.aar ;;
    esac
    mkdir -p "$X/$name" && unzip -qo "$aar" -d "$X/$name"
    for jar in "$X/$name"/classes.jar "$X/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
    done
    if [ -d "$X/$name/res" ]; then
      # aapt v1 rejects <id name=".."/>, format= on android: attrs in declare-styleable, and @id/ refs to new ids.
      find "$X/$name/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
      find "$X/$name/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
    fi
  done
  touch $X/.done
fi
RES=(-S src/main/res)
PKGS=()
for dir in $X/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  RES+=(-S "$dir/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.ap_

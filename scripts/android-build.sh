#!/usr/bin/env bash
# Build step that Maven cannot do alone (called by maven-antrun-plugin): unpacks the AARs that
# maven-dependency-plugin copied into <target>/aar, puts their classes on the class path and builds the
# resources with aapt2 (the libraries as overlays, the app last), which gives R.java for every package
# and the resource table Robolectric reads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar-unpacked
flat=$target/res-flat
mkdir -p "$unpacked" "$flat" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# 1. Unpack each AAR once.
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$unpacked/$name" ] || unzip -oq "$aar" -d "$unpacked/$name"
done

# 2. Classes: the com.android.support / android.arch jars first, so androidx wins the classes both hold;
#    the androidx.test AARs that Robolectric brings go to the test classes.
if [ ! -f "$target/classes/.aar-classes" ]; then
  for pass in support rest; do
    for dir in "$unpacked"/*; do
      name=$(basename "$dir")
      case $name in com.android.support.*|android.arch.*) kind=support ;; *) kind=rest ;; esac
      [ "$kind" = "$pass" ] || continue
      case $name in androidx.test.*) out=$target/test-classes ;; *) out=$target/classes ;; esac
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -oq "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
      done
    done
  done
  touch "$target/classes/.aar-classes"
fi

# 3. Compile the resources: every library but the support ones (they clash with androidx), then the seven
#    appcompat-v7 resources material-dialogs still names, then the app.
list=()
for dir in "$unpacked"/*; do
  name=$(basename "$dir")
  case $name in com.android.support.*|android.arch.*|androidx.test.*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  [ -f "$flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
  list+=("$flat/$name.zip")
done
support=$target/support-res/res
if [ ! -f "$flat/support-overlay.zip" ]; then
  v7=$(ls -d "$unpacked"/com.android.support.appcompat-v7-*)
  mkdir -p "$support/values"
  for d in "$v7"/res/drawable-*dpi-v4; do
    mkdir -p "$support/$(basename "$d")"
    cp "$d"/abc_text_select_handle_*.png "$support/$(basename "$d")/" 2>/dev/null || true
  done
  color=$(grep -o '<color name="abc_input_method_navigation_guard">[^<]*</color>' "$v7/res/values/values.xml")
  printf '<resources>%s</resources>\n' "$color" > "$support/values/values.xml"
  aapt2 compile --dir "$support" -o "$flat/support-overlay.zip"
fi
list+=("$flat/support-overlay.zip")
rm -f "$flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
list+=("$flat/app.zip")
printf '%s ' "${list[@]}" > "$target/res-list.txt"

# 4. Link: R for the app and for every package whose code reads its own R.
packages=android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.recyclerview
packages=$packages:androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget
packages=$packages:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime
packages=$packages:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.savedstate:androidx.swiperefreshlayout
packages=$packages:androidx.transition:androidx.viewpager2:com.afollestad.materialdialogs:com.ashokvarma.bottomnavigation
packages=$packages:com.chad.library:com.facebook.drawee:com.google.android.material:com.qmuiteam.qmui
packages=$packages:me.zhanghai.android.materialprogressbar:com.umeng.umzid
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"
aapt2 link -o "$target/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" -I "$framework" \
  --auto-add-overlay --stable-ids "$base/src/main/stable-ids.txt" -R @"$target/res-list.txt" "${assets[@]}" \
  --java "$target/generated-sources/r" --extra-packages "$packages"

# 5. Tell Robolectric where the manifest and resources are.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=info.quanovan.superdownload
EOF

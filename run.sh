#!/usr/bin/env bash
# Starts the program (build it first with: mvn -B verify).
# Makes the home folder target/anykit-home from the shipped defaults in home/ (files already there are kept),
# writes its OSGi configuration from the jars in ~/.m2 and the bundles' target/ folders, starts the licence-server
# stand-in from stubs/, and launches Equinox in the home folder. Uses $DISPLAY, or starts Xvfb when there is none.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
m2=${M2_REPO:-$HOME/.m2/repository}
home="$root/target/anykit-home"

jar() { # group path, artifact, version
  local f="$m2/$1/$2/$3/$2-$3.jar"
  [ -f "$f" ] || { echo "run.sh: $f is missing: run 'mvn -B verify' first" >&2; exit 1; }
  echo "$f"
}
osgi=$(jar org/eclipse osgi 3.3.0-v20070530)
platform=(
  "$(jar org/eclipse/equinox common 3.3.0-v20070426)@2:start"
  "$(jar org/eclipse/core jobs 3.3.0-v20070423)"
  "$(jar org/eclipse/equinox registry 3.3.0-v20070522)"
  "$(jar org/eclipse/equinox preferences 3.2.100-v20070522)"
  "$(jar org/eclipse/core contenttype 3.2.100-v20070319)"
  "$(jar org/eclipse/equinox app 1.0.0-v20070606)"
  "$(jar org/eclipse/core runtime 3.3.100-v20070530)@start"
  "$(jar org/eclipse/core/runtime/compatibility auth 3.2.100-v20070502)"
  "$(jar org/eclipse/core expressions 3.3.0-v20070606-0010)"
  "$(jar org/eclipse/core commands 3.3.0-I20070605-0010)"
  "$(jar org/eclipse/core databinding 1.0.0-I20070606-0010)"
  "$(jar org/eclipse swt 3.3.0-v3346)"
  "$(jar org/eclipse/swt/gtk/linux x86_64 3.3.0-v3346)"
  "$(jar org/eclipse jface 3.3.0-I20070606-0010)"
  "$(jar org/eclipse/jface databinding 1.1.0-I20070606-0010)"
  "$(jar org/eclipse help 3.3.0-v20070524)"
  "$(jar org/eclipse/ui workbench 3.3.0-I20070608-1100)"
  "$(jar org/eclipse ui 3.3.0-I20070614-0800)"
  "$(jar com/ibm/icu icu4j 4.6)"
)
for b in com.huawei.anykit.log/target/com.huawei.anykit.log com.huawei.anykit.resource/target/com.huawei.anykit.resource \
         com.huawei.anykit.core/target/com.huawei.anykit.core com.huawei.anykit.db/target/com.huawei.anykit.db \
         com.huawei.anykit.licensemgr/target/com.huawei.anykit.licensemgr com.huawei.anykit.taskmgr/target/com.huawei.anykit.taskmgr \
         com.huawei.anykit.rcp/target/com.huawei.anykit.rcp; do
  [ -f "$root/$b.jar" ] || { echo "run.sh: $b.jar is missing: run 'mvn -B verify' first" >&2; exit 1; }
  platform+=("$root/$b.jar")
done

mkdir -p "$home"
cp -rn "$root/home/." "$home/"
bundles=$(printf 'reference:file:%s,' "${platform[@]}")
cat > "$home/configuration/config.ini" <<INI
osgi.bundles=${bundles%,}
osgi.bundles.defaultStartLevel=4
eclipse.application=com.huawei.anykit.rcp.application
eclipse.product=com.huawei.anykit.rcp.product
osgi.ws=gtk
osgi.os=linux
osgi.arch=x86_64
osgi.java.profile=jar:file:$osgi!/JavaSE-1.6.profile
osgi.parentClassloader=ext
INI

pids=()
trap 'for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done' EXIT
java "$root/stubs/LicenseServerStub.java" &
pids+=($!)
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :99 -screen 0 1280x1024x24 >/dev/null 2>&1 &
  pids+=($!)
  export DISPLAY=:99
  sleep 1
fi

cd "$home"
java -Dosgi.noShutdown=false -jar "$osgi" -clean -configuration "$home/configuration" -data "$home/workspace" -consoleLog "$@"

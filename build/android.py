#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
target/classes, their res/ (with three small rewrites that Debian's aapt v1 needs) beside it.
Runs aapt to make the R classes and resources.ap_, compiles the R classes with javac, and writes
the test_config.properties through which Robolectric finds the resources and the manifest.
"""
import glob, hashlib, io, os, re, shutil, subprocess, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, "target")
classes = os.path.join(target, "classes")
out = os.path.join(target, "android")
libres = os.path.join(out, "libres")
gen = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")


def rewrite(path, values):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = text
    if values:
        new = re.sub(r"<id name=", '<item type="id" name=', new)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r"<attr \1", new)
        new = re.sub(r'(<attr name="android:[^"]*") format="[^"]*"', r"\1", new)
    else:
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def unpack(aar, packages, resdirs):
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(libres, name)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        packages.append(re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1))
        if not os.path.isdir(dest):
            os.makedirs(dest)
            for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                with zipfile.ZipFile(io.BytesIO(z.read(jar))) as j:
                    for entry in j.namelist():
                        if entry.endswith("/") or entry in ("META-INF/MANIFEST.MF", "module-info.class"):
                            continue
                        j.extract(entry, classes)
            for n in names:
                if n.startswith("res/") and not n.endswith("/"):
                    z.extract(n, dest)
            for path in glob.glob(os.path.join(dest, "res", "*", "*.xml")):
                rewrite(path, os.path.basename(os.path.dirname(path)).startswith("values"))
    if os.path.isdir(os.path.join(dest, "res")):
        resdirs.append(os.path.join(dest, "res"))


def main():
    os.makedirs(classes, exist_ok=True)
    os.makedirs(os.path.join(out, "assets"), exist_ok=True)
    packages, resdirs = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
        unpack(aar, packages, resdirs)
    packages = sorted(set(p for p in packages if p != "com.welneno.connect"))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
           "-S", os.path.join(root, "src", "main", "res")]
    for d in resdirs:
        cmd += ["-S", d]
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd += ["-I", framework, "-J", gen, "--extra-packages", ":".join(packages),
            "-F", os.path.join(out, "resources.ap_")]
    subprocess.run(cmd, check=True)
    sources = sorted(glob.glob(os.path.join(gen, "**", "*.java"), recursive=True))
    digest = hashlib.sha1(b"".join(open(s, "rb").read() for s in sources)).hexdigest()
    stamp = os.path.join(out, "r.sha1")
    if not os.path.exists(stamp) or open(stamp).read() != digest:
        subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sources, check=True)
        with open(stamp, "w") as f:
            f.write(digest)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=com.welneno.connect\n"
                % (os.path.join(out, "resources.ap_"), manifest, os.path.join(out, "assets")))


main()

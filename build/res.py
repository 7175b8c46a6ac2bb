#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt into target/resources.ap_.

The committed R.java is what the code compiles against, so each resource that
res/ defines is pinned to the id R.java gives it: public.xml and the id
declarations aapt needs are generated here, into a copy of res/ under target/.
"""
import os, re, shutil, subprocess, sys
import xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
framework = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/android-framework-res/framework-res.apk"
rjava = os.path.join(root, "src/main/java/com/belmedor/baotouxing/R.java")
src, out = os.path.join(root, "src/main/res"), os.path.join(root, "target/res")

ids, kind = {}, None
for line in open(rjava, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = m.group(2)

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)
defined, new_ids = set(), set()
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
               "integer": "integer", "array": "array", "string-array": "array", "integer-array": "array"}
for folder in sorted(os.listdir(out)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(out, folder))):
        path = os.path.join(out, folder, name)
        if name.endswith(".xml"):
            new_ids.update(re.findall(r"@\+id/(\w+)", open(path, encoding="utf-8").read()))
        if kind != "values":
            defined.add((kind, name.split(".")[0]))
            continue
        for el in ET.parse(path).getroot():
            if el.tag == "declare-styleable":
                defined.update(("attr", a.get("name")) for a in el if a.tag == "attr" and ":" not in a.get("name"))
            elif el.tag == "attr":
                defined.add(("attr", el.get("name")))
            elif el.tag == "item" and el.get("type") == "id":
                defined.add(("id", el.get("name")))
            elif el.tag in VALUE_TYPES:
                defined.add((VALUE_TYPES[el.tag], el.get("name")))
defined.update(("id", n) for n in new_ids)

with open(os.path.join(out, "values", "ids_gen.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    f.writelines('  <item type="id" name="%s"/>\n' % n for n in sorted(new_ids))
    f.write("</resources>\n")
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, name in sorted(defined):
        rid = ids.get((kind, name.replace(".", "_")))
        if rid:
            f.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, name, rid))
    f.write("</resources>\n")
subprocess.run(["aapt", "package", "-f", "-M", os.path.join(root, "src/main/AndroidManifest.xml"), "-S", out,
                "-I", framework, "-F", os.path.join(root, "target/resources.ap_")], check=True)

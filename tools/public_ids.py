#!/usr/bin/env python3
"""Pins every resource that res/ defines at the id the committed R.java gives it.

Writes <out>/values/public.xml (and ids.xml for R.id names) so that aapt packages
the resources at the ids the code was compiled against.
Usage: public_ids.py R.java OUT_DIR RES_DIR [RES_DIR ...]
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

FILE_TYPES = {"drawable", "layout", "anim", "raw", "menu", "color", "xml", "animator"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "attr": "attr", "drawable": "drawable", "bool": "bool", "integer": "integer"}


def committed_ids(r_java):
    ids, kind = {}, None
    for line in open(r_java, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"int (\w+) = (0x7f[0-9a-fA-F]{6});", line)
        if m and kind not in (None, "styleable"):
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def defined(res_dirs):
    found = set()
    for res in res_dirs:
        for folder in sorted(os.listdir(res)):
            kind = folder.split("-")[0]
            path = os.path.join(res, folder)
            for name in sorted(os.listdir(path)):
                if kind in FILE_TYPES:
                    found.add((kind, name.split(".")[0]))
                elif kind == "values" and name.endswith(".xml") and name not in ("public.xml",):
                    for el in ET.parse(os.path.join(path, name)).getroot().iter():
                        tag, nm = el.tag, el.get("name")
                        if not nm:
                            continue
                        if tag == "item" and el.get("type"):
                            found.add((el.get("type"), nm))
                        elif tag in VALUE_TAGS and not (tag == "attr" and nm.startswith("android:")):
                            found.add((VALUE_TAGS[tag], nm.replace(".", "_") if tag == "style" else nm))
    return found


def main():
    r_java, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
    ids = committed_ids(r_java)
    have = defined(res_dirs)
    styles = {}
    for res in res_dirs:  # style names keep their dots in public.xml
        for root, _, files in os.walk(res):
            for f in files:
                if root.endswith("values") or "/values" in root:
                    if f.endswith(".xml") and f != "public.xml":
                        for el in ET.parse(os.path.join(root, f)).getroot().iter("style"):
                            styles[el.get("name").replace(".", "_")] = el.get("name")
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    id_lines = list(lines)
    for (kind, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if kind == "id":
            id_lines.append('    <item type="id" name="%s"/>' % name)
        elif (kind, name) not in have:
            continue
        real = styles.get(name, name) if kind == "style" else name
        lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, real, value))
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "public.xml"), "w") as f:
        f.write("\n".join(lines + ["</resources>", ""]))
    with open(os.path.join(out, "values", "ids.xml"), "w") as f:
        f.write("\n".join(id_lines + ["</resources>", ""]))


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Pins the app's resources to the ids that the given R.java holds, for aapt.

Usage: pin_resources.py R.java RES_DIR OUT_DIR
Writes OUT_DIR/values/public.xml, pinning every resource defined under RES_DIR (or here) that R.java
names to R.java's id (and the others after R.java's last id of their type), and OUT_DIR/values/ids.xml, defining R's ids and its own extra types
(four, five, horizontal, ...): aapt needs each pinned name defined in values, an @+id in a layout is not enough.
"""
import os, re, sys
import xml.etree.ElementTree as ET

STANDARD = {"anim", "animator", "array", "attr", "bool", "color", "dimen", "drawable", "id", "integer",
            "layout", "menu", "mipmap", "plurals", "raw", "string", "style", "styleable", "xml"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
              "integer": "integer", "plurals": "plurals", "array": "array", "string-array": "array",
              "integer-array": "array", "attr": "attr", "drawable": "drawable"}


def read_r(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (0x7f[0-9a-fA-F]{6});", line)
        if m and kind:
            ids.setdefault(kind, {})[m.group(1)] = m.group(2)
    return ids


def defined(res):
    found = set()  # (type, name as written)
    for folder in os.listdir(res):
        kind = folder.split("-")[0]
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            if kind != "values":
                found.add((kind, name.split(".")[0]))
            if not name.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            found.update(("id", i) for i in re.findall(r'@\+id/(\w+)', text))
            if kind != "values":
                continue
            for el in ET.fromstring(text).iter():
                name_attr = el.get("name")
                if not name_attr or ":" in name_attr:
                    continue
                if el.tag == "item" and el.get("type"):
                    found.add((el.get("type"), name_attr))
                elif el.tag in VALUE_TAGS:
                    found.add((VALUE_TAGS[el.tag], name_attr))
    return {(kind, name.replace(".", "_")): name for kind, name in found}


def main(r_java, res, out):
    ids = read_r(r_java)
    have = defined(res)
    extra = [("id", n) for n in ids.get("id", {})]
    extra += [(k, n) for k in ids if k not in STANDARD for n in ids[k]]
    have.update((e, e[1]) for e in extra)
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for kind, name in sorted(extra):
            f.write(f'  <item type="{kind}" name="{name}"/>\n')
        f.write("</resources>\n")
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for kind in sorted(ids):
            if kind == "styleable":
                continue
            for name, value in sorted(ids[kind].items(), key=lambda e: e[1]):
                if (kind, name) in have:
                    f.write(f'  <public type="{kind}" name="{have[kind, name]}" id="{value}"/>\n')
            # Names that R.java lacks (the library's own) go after R.java's last id of their type,
            # so that they never take the id of an R.java name.
            last = max(int(v, 16) for v in ids[kind].values())
            for norm, name in sorted((n, w) for (k, n), w in have.items() if k == kind and n not in ids[kind]):
                if kind != "id":
                    last += 1
                    f.write(f'  <public type="{kind}" name="{name}" id="0x{last:08x}"/>\n')
        f.write("</resources>\n")


if __name__ == "__main__":
    main(*sys.argv[1:4])

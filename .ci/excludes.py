#!/usr/bin/env python3
# Keeps pom.xml's compiler <excludes> to the first-commit files that do not compile yet (developer tool).
"""Finds which first-commit files compile: javac everything, drop files with errors, repeat.
Usage: .ci/excludes.py [--write] [--show PATH_PART]  (--show prints the first-round errors of files whose path contains PATH_PART)   (run from /work/main after `mvn -o -q generate-sources -Dbuild.dir=...`)
Env BUILD_DIR (default target). --write rewrites pom.xml <excludes>. Prints errors of non-excludable files (stubs, new files)."""
import os, re, subprocess, sys
root = os.getcwd()
bd = os.environ.get("BUILD_DIR", os.path.join(root, "target"))
first = set(subprocess.run(["git", "ls-tree", "-r", "--name-only", subprocess.run(["git","rev-list","--max-parents=0","HEAD"],capture_output=True,text=True).stdout.split()[-1]], capture_output=True, text=True).stdout.split())
first = {f for f in first if f.endswith(".java") and f.startswith("src/main/java/")}
# new files that wait on excluded first-commit files (cycles) may stand in the excludes too
_pom = open("pom.xml").read()
first |= {"src/main/java/" + x for x in re.findall(r"<exclude>([^<]*)</exclude>", _pom) if os.path.exists("src/main/java/" + x)}
allsrc = []
for top in ["src/main/java", "stubs/src", os.path.relpath(os.path.join(bd, "generated-sources/r"), root)]:
    for dp, dn, fn in os.walk(top):
        allsrc += [os.path.join(dp, f) for f in fn if f.endswith(".java")]
allsrc = [os.path.normpath(f) for f in allsrc]
cpf = os.path.join(bd, "cp.txt")
if not os.path.exists(cpf):
    subprocess.run(["mvn", "-o", "-q", "dependency:build-classpath", "-Dmdep.outputFile=" + cpf, "-Dbuild.dir=" + bd], check=True)
cp = open(cpf).read().strip() + ":" + os.path.join(bd, "classes-aar")
out = "/tmp/fp_out_%d" % os.getpid()
cur = set(allsrc)
fixed_bad = {}
it = 0
while True:
    it += 1
    os.makedirs(out, exist_ok=True)
    with open("/tmp/fp_args_%d" % os.getpid(), "w") as f:
        f.write("\n".join(sorted(cur)))
    r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-proc:none", "-implicit:none", "-Xmaxerrs", "100000",
                        "-XDshould-stop.ifError=FLOW", "-d", out, "-cp", cp, "@/tmp/fp_args_%d" % os.getpid()],
                       capture_output=True, text=True)
    if it == 1 and "--show" in sys.argv:
        pre = sys.argv[sys.argv.index("--show") + 1]
        lines = r.stderr.splitlines()
        for i, line in enumerate(lines):
            if re.match(r"^\S*" + re.escape(pre) + r"\S*\.java:\d+: error:", line):
                print("\n".join(lines[i:i+3]))
    bad = {}
    for line in r.stderr.splitlines():
        m = re.match(r"^(\S+\.java):\d+: error: (.*)", line)
        if m:
            p = os.path.normpath(os.path.relpath(m.group(1), root)) if os.path.isabs(m.group(1)) else os.path.normpath(m.group(1))
            bad.setdefault(p, []).append(line)
    excl = {p for p in bad if p in first}
    other = {p: v for p, v in bad.items() if p not in first}
    if other:
        fixed_bad = other
    sys.stderr.write("iteration %d: %d files, %d with errors (%d not first-commit)\n" % (it, len(cur), len(bad), len(other)))
    if not excl:
        break
    cur -= excl
excluded = sorted(p for p in first if p not in cur and os.path.exists(p))
if "--list" in sys.argv:
    print("\n".join("EXCLUDED " + p for p in excluded))
for p, v in fixed_bad.items():
    print("NOT EXCLUDABLE:", p); print("\n".join(v[:10]))
print("compiling first-commit files: %d, excluded: %d" % (len(first) - len(excluded), len(excluded)))
if "--write" in sys.argv:
    pom = open("pom.xml").read()
    lines = "".join("            <exclude>%s</exclude>\n" % p[len("src/main/java/"):] for p in excluded)
    pom = re.sub(r"(<excludes>\n)(.*?)(\s*</excludes>)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(3), pom, count=1, flags=re.S)
    open("pom.xml", "w").write(pom)

#!/usr/bin/env python3
"""Compiles the whole tree, src/main/java and the files that wait in src/waiting/java, and prints
the number of compile errors by file (Kotlin first, then Java), most errors first.

Run from the project's root: python3 tools/whole-tree.py [--all] [--messages PATH-PART]
Java is compiled against the Kotlin that compiles: when some Kotlin files fail, the Kotlin is compiled
again without them (and without those that then fail in turn).
"""
import collections, glob, os, re, subprocess, sys

KOTLIN = "2.2.21"
M2 = os.path.expanduser("~/.m2/repository")
ROOTS = ["src/main/java", "src/waiting/java", "stubs", "target/generated-sources/r"]
OUT = "target/whole"


def jar(group, artifact, version):
    return f"{M2}/{group.replace('.', '/')}/{artifact}/{version}/{artifact}-{version}.jar"


def sh(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)


def main():
    show_all = "--all" in sys.argv
    wanted = sys.argv[sys.argv.index("--messages") + 1] if "--messages" in sys.argv else None
    r = sh(["mvn", "-q", "compile", "dependency:build-classpath", "-Dmdep.includeScope=compile",
            f"-Dmdep.outputFile={OUT}/classpath.txt"])
    if r.returncode:
        print(r.stdout[-3000:], r.stderr[-3000:])
        sys.exit("the build itself (mvn compile) fails: mend that first")
    cp = [p for p in open(f"{OUT}/classpath.txt").read().strip().split(":") if p.endswith(".jar")]
    cp.append("target/classes")
    compiler = [jar("org.jetbrains.kotlin", a, KOTLIN) for a in
                ("kotlin-compiler-embeddable", "kotlin-stdlib", "kotlin-script-runtime", "kotlin-daemon-embeddable")]
    compiler += [jar("org.jetbrains.kotlin", "kotlin-reflect", "1.6.10"),
                 jar("org.jetbrains.kotlinx", "kotlinx-coroutines-core-jvm", "1.8.0"),
                 jar("org.jetbrains", "annotations", "13.0")]
    errors = collections.Counter()
    messages = []
    kt_out = f"{OUT}/kotlin"
    k = sh(["java", "-Xmx6g", "-cp", ":".join(compiler), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
            "-nowarn", "-Xnullability-annotations=@android.annotation:warn", "-no-stdlib", "-no-reflect", "-jvm-target", "17", "-d", kt_out,
            "-classpath", ":".join(cp)] + ROOTS)
    for line in (k.stdout + k.stderr).splitlines():
        m = re.match(r"^(?:e: )?(?:file://)?(/?[^:\s]+\.kt):\d+:\d+:? (?:error: )?(.*)", line)
        if m and (line.startswith("e:") or "error:" in line):
            errors[os.path.relpath(m.group(1))] += 1
            messages.append(line)
    kotlin_ok = k.returncode == 0
    failing = {m for m in errors}
    if not kotlin_ok and failing:
        # Compile the Kotlin again without the files that fail (and those that then fail in turn), so
        # that Java is checked against the Kotlin that does compile, not only against target/classes.
        kt_files = [f for root in ROOTS for f in glob.glob(f"{root}/**/*.kt", recursive=True)]
        java_roots = "-Xjava-source-roots=" + ",".join(r for r in ROOTS if os.path.isdir(r))
        for _ in range(6):
            kept = [f for f in kt_files if os.path.relpath(f) not in failing]
            k2 = sh(["java", "-Xmx6g", "-cp", ":".join(compiler), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
                     "-nowarn", "-Xnullability-annotations=@android.annotation:warn", "-no-stdlib", "-no-reflect",
                     "-jvm-target", "17", "-d", kt_out, java_roots, "-classpath", ":".join(cp)] + kept)
            if k2.returncode == 0:
                kotlin_ok = True
                break
            more = {os.path.relpath(m.group(1)) for m in
                    (re.match(r"^(?:e: )?(?:file://)?(/?[^:\s]+\.kt):\d+:\d+", l) for l in (k2.stdout + k2.stderr).splitlines())
                    if m}
            if not more - failing:
                break
            failing |= more
    java_files = [f for root in ROOTS for f in glob.glob(f"{root}/**/*.java", recursive=True)]
    os.makedirs(f"{OUT}/java", exist_ok=True)
    with open(f"{OUT}/java-files.txt", "w") as f:
        f.write("\n".join(java_files))
    jcp = ([kt_out] if kotlin_ok else []) + cp
    j = sh(["javac", "-J-Xmx6g", "-encoding", "UTF-8", "-proc:none", "-nowarn", "-Xmaxerrs", "100000",
            "-d", f"{OUT}/java", "-cp", ":".join(jcp), f"@{OUT}/java-files.txt"])
    for line in j.stderr.splitlines():
        m = re.match(r"^(\S+\.java):\d+: error: ", line)
        if m:
            errors[os.path.relpath(m.group(1))] += 1
            messages.append(line)
        elif messages and messages[-1].startswith(("src/", "target/")) and re.match(r"^\s+(symbol|location):", line):
            messages[-1] += " |" + " ".join(line.split())
    if wanted:
        print("\n".join(l for l in messages if wanted in l))
        return
    rows = errors.most_common() if show_all else errors.most_common(60)
    for path, n in rows:
        print(f"{n:6}  {path}")
    kotlin_files = sum(1 for p in errors if p.endswith(".kt"))
    print(f"Kotlin: {'compiles' if k.returncode == 0 else 'fails'}; Java compiled against "
          f"{'the Kotlin that compiles' if kotlin_ok else 'target/classes'}")
    print(f"total: {sum(errors.values())} errors in {len(errors)} files "
          f"({kotlin_files} Kotlin, {len(errors) - kotlin_files} Java)"
          + ("" if show_all or len(errors) <= 60 else "; --all lists every file"))


if __name__ == "__main__":
    main()

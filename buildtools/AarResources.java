// Build helper (run as a single-file Java program: java AarResources.java key=value ...).
// Turns the AARs that maven-dependency-plugin copied into:
//   * their classes on the class path (classes.jar and libs/*.jar unpacked into target/classes or target/test-classes),
//   * one resource package (.ap_) linked by Debian's aapt (aapt1) from the app's res + every AAR's res,
//   * R.java for every library package (the app's own R.java stays hand-written: the generated one is
//     compared with it, then deleted),
//   * com/android/tools/test_config.properties for Robolectric.
// aapt1 insists that "attr" is type 0x01 ("First type is not attr!"). If the app's public.xml pins attr to
// another type id T, aapt is given a copy of public.xml with type ids 0x01 and T swapped, and afterwards the
// two type ids are swapped back in resources.arsc, in every compiled XML file and in the generated R.java files.
// Options (key=value): aarMain aarTest work manifest res assets handwrittenR classes testClasses gen apk aapt
// frameworkRes, maxResApi (drop AAR res dirs qualified -vNN above it), checkR=warn (default: fail on a mismatch).
import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarResources {
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        Path aarMain = p("aarMain"), aarTest = p("aarTest"), work = p("work");
        Path manifest = p("manifest"), res = p("res"), assets = p("assets");
        Path classes = p("classes"), testClasses = p("testClasses"), gen = p("gen"), apk = p("apk");
        Path handR = p("handwrittenR");
        String aapt = opt.getOrDefault("aapt", "aapt");
        String frameworkRes = opt.getOrDefault("frameworkRes", "/usr/share/android-framework-res/framework-res.apk");

        deleteTree(work); deleteTree(gen);
        Files.createDirectories(work); Files.createDirectories(gen);
        Files.createDirectories(classes); Files.createDirectories(testClasses);

        // 1. unpack AARs; classes go onto the class path
        List<Path> libResDirs = new ArrayList<>();
        TreeSet<String> libPackages = new TreeSet<>();
        for (Path aar : list(aarMain, ".aar")) {
            Path dir = unpackAar(aar, work.resolve("aar"), classes);
            Path r = dir.resolve("res");
            if (Files.isDirectory(r)) { dropNewerThan(r, Integer.parseInt(opt.getOrDefault("maxResApi", "999"))); fixAarResources(r); libResDirs.add(r); }
            // an R class only for AARs that have resources (empty R.txt: its code uses no R)
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Path rTxt = dir.resolve("R.txt");
            if (pkg != null && (!Files.exists(rTxt) || Files.size(rTxt) > 0)) libPackages.add(pkg);
        }
        for (Path aar : list(aarTest, ".aar")) {
            Path dir = unpackAar(aar, work.resolve("aar-test"), testClasses);
            if (hasFiles(dir.resolve("res")))
                System.err.println("[aar] WARNING: test AAR " + aar.getFileName() + " has resources; they are not linked");
        }

        // 2. the app's resources; swap type ids in public.xml if attr is not type 0x01
        String appPackage = manifestPackage(manifest);
        libPackages.remove(appPackage);
        Path appRes = work.resolve("res-app");
        copyTree(res, appRes);
        int attrType = 1;
        Path publicXml = appRes.resolve("values/public.xml");
        if (Files.exists(publicXml)) {
            Matcher m = Pattern.compile("<public\\s+type=\"attr\"[^>]*id=\"0x7f([0-9a-fA-F]{2})").matcher(Files.readString(publicXml));
            if (m.find()) attrType = Integer.parseInt(m.group(1), 16);
        }
        int[] swap = attrType == 1 ? null : new int[] {1, attrType};
        if (swap != null) {
            System.out.printf("[aar] attr is type 0x%02x: aapt1 needs it at 0x01, so types 0x01 and 0x%02x are swapped around aapt%n", attrType, attrType);
            Files.writeString(publicXml, swapText(Files.readString(publicXml), swap));
        }

        // 3. aapt
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", manifest.toString(), "-I", frameworkRes, "-S", appRes.toString()));
        for (Path d : libResDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "--extra-packages", String.join(":", libPackages), "-F", apk.toString()));
        System.out.println("[aar] " + String.join(" ", cmd));
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        if (pr.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // 4. swap type ids back in the .ap_ and the generated R.java files
        if (swap != null) {
            swapInApk(apk, swap);
            try (Stream<Path> s = Files.walk(gen)) {
                for (Path f : s.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList()))
                    Files.writeString(f, swapText(Files.readString(f), swap));
            }
        }

        // 5. the app's R.java: check the hand-written one against aapt's, then drop aapt's
        Path genR = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        if (handR != null && Files.exists(handR)) {
            Map<String, Integer> want = rFields(Files.readString(handR)), got = rFields(Files.readString(genR));
            List<String> bad = new ArrayList<>();
            for (Map.Entry<String, Integer> e : want.entrySet()) {
                Integer g = got.get(e.getKey());
                if (!e.getValue().equals(g))
                    bad.add(String.format("%s: R.java has 0x%08x, aapt gave %s", e.getKey(), e.getValue(), g == null ? "nothing" : String.format("0x%08x", g)));
            }
            if (!bad.isEmpty()) {
                String msg = bad.size() + " of " + want.size() + " ids in the hand-written R.java disagree with aapt (pin them in res/values/public.xml):\n  "
                        + String.join("\n  ", bad.subList(0, Math.min(50, bad.size())));
                if (!"warn".equals(opt.get("checkR"))) throw new IllegalStateException(msg);
                System.err.println("[aar] WARNING: " + msg);
            } else System.out.println("[aar] hand-written R.java: " + want.size() + " ids match aapt's");
        }
        Files.delete(genR);

        // 6. Robolectric's build-system properties
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPackage);
        try (OutputStream o = Files.newOutputStream(cfg)) { props.store(o, "generated by AarResources.java"); }
        System.out.println("[aar] " + libPackages.size() + " library R classes, " + apk + ", " + cfg);
    }

    // ---------- AARs ----------
    static Path unpackAar(Path aar, Path into, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = into.resolve(name);
        unzip(aar, dir, null);
        Path cj = dir.resolve("classes.jar");
        if (Files.exists(cj)) unzip(cj, classesDir, "META-INF/MANIFEST.MF");
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) for (Path j : list(libs, ".jar")) unzip(j, classesDir, "META-INF/MANIFEST.MF");
        return dir;
    }

    /** Deletes res/<type>-...-vNN dirs with NN > max (aapt1 links against API 29's framework). */
    static void dropNewerThan(Path res, int max) throws IOException {
        for (Path d : list(res, "")) {
            Matcher m = Pattern.compile("-v(\\d+)$").matcher(d.getFileName().toString());
            if (m.find() && Integer.parseInt(m.group(1)) > max) { System.out.println("[aar] dropping " + res.relativize(d) + " of " + res.getParent().getFileName()); deleteTree(d); }
        }
    }

    /** Rewrites what aapt2-era AARs contain and aapt1 rejects. */
    static void fixAarResources(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String t = Files.readString(f), o = t;
                if (f.getParent().getFileName().toString().startsWith("values")) {
                    // <id name="x"/> -> <item type="id" name="x"/> (aapt1: "Found tag id where item is expected")
                    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    // <dimen>30%</dimen>: aapt1 says "Fraction types not allowed"
                    t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([-0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    // <attr name="android:x" format=".."/> in a declare-styleable: aapt1 says "already defined"
                    t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
                    t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
                } else {
                    // forward references to ids declared later in the same file: aapt1 wants @+id
                    t = t.replace("\"@id/", "\"@+id/");
                }
                if (!t.equals(o)) Files.writeString(f, t);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** type.name -> id from an R.java (hex or decimal literals; int[] styleables are skipped). */
    static Map<String, Integer> rFields(String src) {
        src = src.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\\n]*", " ");
        src = src.replaceAll("\\(\\)\\s*\\{\\s*\\}", "();");  // empty private constructors
        Map<String, Integer> out = new TreeMap<>();
        Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{([^{}]*)\\}").matcher(src);
        while (cls.find()) {
            Matcher f = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;").matcher(cls.group(2));
            while (f.find()) {
                String v = f.group(2);
                int id = v.startsWith("0x") ? (int) Long.parseLong(v.substring(2), 16) : (int) Long.parseLong(v);
                if ((id >>> 24) == 0x7f) out.put(cls.group(1) + "." + f.group(1), id);
            }
        }
        return out;
    }

    // ---------- type-id swap ----------
    static int swapId(int id, int[] s) {
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >>> 16) & 0xff;
        if (t == s[0]) return (id & 0xff00ffff) | (s[1] << 16);
        if (t == s[1]) return (id & 0xff00ffff) | (s[0] << 16);
        return id;
    }

    static String swapText(String text, int[] s) {
        Matcher m = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int id = swapId((int) Long.parseLong("7f" + m.group(1) + m.group(2), 16), s);
            m.appendReplacement(sb, String.format("0x%08x", id));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void swapInApk(Path apk, int[] s) throws IOException {
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipFile zf = new ZipFile(apk.toFile()); ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                byte[] data;
                try (InputStream in = zf.getInputStream(e)) { data = in.readAllBytes(); }
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapArsc(b, s);
                else if (e.getName().endsWith(".xml") && data.length >= 8 && b.getShort(0) == 0x0003) swapXml(b, s);
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32(); crc.update(data);
                    n.setSize(data.length); n.setCompressedSize(data.length); n.setCrc(crc.getValue());
                }
                zo.putNextEntry(n); zo.write(data); zo.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapValue(ByteBuffer b, int valueAt, int[] s) {       // Res_value: size16 res0 dataType data32
        int type = b.get(valueAt + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) // (dynamic) reference / attribute
            b.putInt(valueAt + 4, swapId(b.getInt(valueAt + 4), s));
    }

    static void swapArsc(ByteBuffer b, int[] s) {
        int tableHeader = b.getShort(2) & 0xffff, end = b.getInt(4);
        for (int c = tableHeader; c < end; c += b.getInt(c + 4)) {
            if ((b.getShort(c) & 0xffff) != 0x0200) continue;           // RES_TABLE_PACKAGE_TYPE
            int pkgHeader = b.getShort(c + 2) & 0xffff, pkgEnd = c + b.getInt(c + 4);
            int typeStrings = c + b.getInt(c + 8 + 4 + 256);
            // type names: string index (id-1); swap the two offsets
            int o0 = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
            int count = b.getInt(typeStrings + 8);
            if (Math.max(s[0], s[1]) > count) throw new IllegalStateException("type id beyond type string pool");
            int a = o0 + 4 * (s[0] - 1), z = o0 + 4 * (s[1] - 1), t = b.getInt(a);
            b.putInt(a, b.getInt(z)); b.putInt(z, t);
            b.putInt(typeStrings + 16, b.getInt(typeStrings + 16) & ~1); // clear SORTED_FLAG
            for (int k = c + pkgHeader; k < pkgEnd; k += b.getInt(k + 4)) {
                int kt = b.getShort(k) & 0xffff;
                if (kt == 0x0202 || kt == 0x0201) {                        // TYPE_SPEC / TYPE: swap the id byte
                    int id = b.get(k + 8) & 0xff;
                    if (id == s[0]) b.put(k + 8, (byte) s[1]); else if (id == s[1]) b.put(k + 8, (byte) s[0]);
                }
                if (kt != 0x0201) continue;
                if ((b.get(k + 9) & 0x01) != 0) throw new IllegalStateException("sparse type chunk not supported");
                int hdr = b.getShort(k + 2) & 0xffff, n = b.getInt(k + 12), entriesStart = k + b.getInt(k + 16);
                for (int e = 0; e < n; e++) {
                    int off = b.getInt(k + hdr + 4 * e);
                    if (off == -1) continue;
                    int en = entriesStart + off, size = b.getShort(en) & 0xffff, flags = b.getShort(en + 2) & 0xffff;
                    if ((flags & 0x0001) == 0) { swapValue(b, en + size, s); continue; }  // simple entry
                    b.putInt(en + 8, swapId(b.getInt(en + 8), s));             // map parent
                    int mc = b.getInt(en + 12);
                    for (int m = 0, mp = en + size; m < mc; m++, mp += 12) {
                        b.putInt(mp, swapId(b.getInt(mp), s));                  // map key (attr id)
                        swapValue(b, mp + 4, s);
                    }
                }
            }
        }
    }

    static void swapXml(ByteBuffer b, int[] s) {
        int end = b.getInt(4);
        for (int c = b.getShort(2) & 0xffff; c < end; c += b.getInt(c + 4)) {
            int t = b.getShort(c) & 0xffff, hdr = b.getShort(c + 2) & 0xffff, size = b.getInt(c + 4);
            if (t == 0x0180) {                                              // resource map
                for (int i = c + hdr; i < c + size; i += 4) b.putInt(i, swapId(b.getInt(i), s));
            } else if (t == 0x0102) {                                       // start element
                int ext = c + hdr, attrStart = b.getShort(ext + 8) & 0xffff, attrSize = b.getShort(ext + 10) & 0xffff;
                int n = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < n; i++) swapValue(b, ext + attrStart + i * attrSize + 12, s);
            } else if (t == 0x0104) {                                       // CDATA
                swapValue(b, c + hdr + 4, s);
            }
        }
    }

    // ---------- files ----------
    static Path p(String k) { String v = opt.get(k); return v == null ? null : Paths.get(v); }

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (dir == null || !Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.filter(f -> f.toString().endsWith(suffix)).sorted().collect(Collectors.toList()); }
    }

    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path into, String skip) throws IOException {
        try (ZipInputStream zi = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = zi.getNextEntry()) != null; ) {
                if (e.getName().equals(skip)) continue;
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(zi, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t); else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}

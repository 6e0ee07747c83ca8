import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources (see pom.xml).
 *
 * Maven puts no AAR on a class path and has no aapt, so this step:
 * 1. unpacks every AAR that Maven copied to target/aars (target/aars-test for test-only ones)
 *    and puts its classes.jar and libs/*.jar into target/classes (target/test-classes);
 * 2. copies each AAR's res/, rewriting the few aapt2-only forms that Debian's aapt (v1) rejects;
 * 3. compiles a "framework supplement": the framework resources newer than the API-29
 *    framework-res.apk that the libraries use, with their numbers read from android-all;
 * 4. runs aapt once over src/main/res and the libraries' res, writing the resource table
 *    target/aapt/resources.ap_ (read by Robolectric) and the R classes of
 *    com.example.myapplication and every library package into target/generated-sources/r.
 *
 * Usage: java buildtools/PrepareAndroid.java <project dir> <android-all jar>
 */
public class PrepareAndroid {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static Path project, target, work;

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]).toAbsolutePath();
        target = project.resolve("target");
        work = target.resolve("aapt");
        Path androidAll = Paths.get(args[1]);

        Set<String> mainAars = names(target.resolve("aars"));
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (String dir : List.of("aars", "aars-test")) {
            Path folder = target.resolve(dir);
            if (!Files.isDirectory(folder)) continue;
            boolean test = dir.equals("aars-test");
            for (Path aar : list(folder)) {
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                if (test && mainAars.contains(name)) continue;
                Path out = work.resolve("aar").resolve(name);
                unzip(aar, out, e -> true);
                Path classes = target.resolve(test ? "test-classes" : "classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
                if (Files.isDirectory(out.resolve("libs"))) jars.addAll(list(out.resolve("libs")));
                for (Path jar : jars) {
                    unzip(jar, classes, e -> !e.startsWith("META-INF/"));
                }
                if (test) continue;
                Path res = out.resolve("res");
                Path rtxt = out.resolve("R.txt");
                if (Files.isDirectory(res) && list(res).size() > 0) {
                    Path copy = work.resolve("libres").resolve(name);
                    copyRes(res, copy);
                    resDirs.add(copy);
                }
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                    String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                    if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
                }
            }
        }
        inlineMacros(resDirs);

        Path appRes = project.resolve("src/main/res");
        writePins(appRes, project.resolve("src/main/java/com/example/asankabinet/R.java"));
        Path ids = work.resolve("ids");
        writeIds(ids, appRes, resDirs);
        Path supplement = buildSupplement(androidAll);

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", supplement.toString(), "-I", FRAMEWORK_RES));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("-S"); cmd.add(ids.toString());
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "--custom-package", "com.example.myapplication",
                "--extra-packages", String.join(":", packages),
                "-F", work.resolve("resources.ap_").toString()));
        run(cmd);
    }

    // ---- resources ----

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern ID_TAG_BODY = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*>([^<]*)</id>");
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>");
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>");

    static void copyRes(Path from, Path to) throws IOException {
        deleteTree(to);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path dest = to.resolve(from.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                String folder = f.getParent().getFileName().toString();
                if (folder.startsWith("values") && f.toString().endsWith(".xml")) {
                    String s = Files.readString(f, StandardCharsets.UTF_8);
                    s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    s = ID_TAG_BODY.matcher(s).replaceAll("<item type=\"id\" name=\"$1\">$2</item>");
                    s = PERCENT_DIMEN.matcher(s).replaceAll("<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
                    Matcher m = STYLEABLE.matcher(s);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        m.appendReplacement(sb, Matcher.quoteReplacement(ANDROID_ATTR.matcher(m.group())
                                .replaceAll(a -> Matcher.quoteReplacement(a.group().replaceAll("\\s+format=\"[^\"]*\"", "")))));
                    }
                    m.appendTail(sb);
                    Files.writeString(dest, sb.toString(), StandardCharsets.UTF_8);
                } else {
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static final Pattern MACRO = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");

    /** aapt v1 has no {@code <macro>}: each {@code @macro/name} is replaced by its value. */
    static void inlineMacros(List<Path> resDirs) throws IOException {
        Map<String, String> macros = new HashMap<>();
        List<Path> xml = new ArrayList<>();
        for (Path dir : resDirs) {
            try (Stream<Path> files = Files.walk(dir)) {
                xml.addAll(files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()));
            }
        }
        for (Path f : xml) {
            String s = Files.readString(f, StandardCharsets.UTF_8);
            if (!s.contains("<macro")) continue;
            Matcher m = MACRO.matcher(s);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Files.writeString(f, MACRO.matcher(s).replaceAll(""), StandardCharsets.UTF_8);
        }
        if (macros.isEmpty()) return;
        Pattern use = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path f : xml) {
            String s = Files.readString(f, StandardCharsets.UTF_8);
            if (!s.contains("@macro/")) continue;
            for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
                s = use.matcher(s).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            }
            Files.writeString(f, s, StandardCharsets.UTF_8);
        }
    }

    static final Pattern VALUE = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|bool|integer|item)\\s+([^>]*?)name=\"([^\"]+)\"([^>]*)>");

    /**
     * Writes res/values/public.xml: every resource that res/ defines gets the number that the
     * given R.java holds for it (attr excepted: aapt v1 always puts attr at 0x7f01).
     */
    static void writePins(Path res, Path rJava) throws IOException {
        Map<String, Integer> numbers = new HashMap<>();
        Matcher cls = Pattern.compile("(?s)public static final class (\\w+) \\{(.*?)\n    \\}").matcher(Files.readString(rJava));
        while (cls.find()) {
            Matcher f = Pattern.compile("int (\\w+) = (-?\\d+);").matcher(cls.group(2));
            while (f.find()) numbers.put(cls.group(1) + "/" + f.group(1), Integer.parseInt(f.group(2)));
        }
        Map<String, String> defined = new TreeMap<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String folder = f.getParent().getFileName().toString();
                String type = folder.split("-")[0];
                String file = f.getFileName().toString();
                if (file.equals("public.xml")) continue;
                if (type.equals("values")) {
                    Matcher m = VALUE.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) {
                        String t = m.group(1);
                        if (t.endsWith("array")) t = "array";
                        if (t.equals("item")) {
                            Matcher it = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(2) + m.group(4));
                            if (!it.find()) continue;
                            t = it.group(1);
                        }
                        defined.put(t + "/" + m.group(3), t);
                    }
                } else {
                    defined.put(type + "/" + file.replaceAll("\\..*$", ""), type);
                }
                if (file.endsWith(".xml")) {
                    Matcher m = plusId.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) defined.put("id/" + m.group(1), "id");
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- Written by buildtools/PrepareAndroid.java at each build: the numbers of R.java. -->\n<resources>\n");
        for (Map.Entry<String, String> e : defined.entrySet()) {
            String name = e.getKey().substring(e.getKey().indexOf('/') + 1);
            Integer n = numbers.get(e.getValue() + "/" + name.replace('.', '_'));
            if (n == null || e.getValue().equals("attr")) continue;
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", e.getValue(), name, n));
        }
        sb.append("</resources>\n");
        Path pub = res.resolve("values/public.xml");
        Files.createDirectories(pub.getParent());
        if (!Files.exists(pub) || !Files.readString(pub).equals(sb.toString())) Files.writeString(pub, sb.toString());
    }

    /** Declares every {@code @+id} of the app's and libraries' XML, so public.xml is read after them. */
    static void writeIds(Path ids, Path appRes, List<Path> resDirs) throws IOException {
        Set<String> names = new TreeSet<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        List<Path> dirs = new ArrayList<>(resDirs);
        if (Files.isDirectory(appRes)) dirs.add(appRes);
        for (Path dir : dirs) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = plusId.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) names.add(m.group(1));
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String n : names) sb.append("  <item type=\"id\" name=\"").append(n).append("\"/>\n");
        sb.append("</resources>\n");
        deleteTree(ids);
        Files.createDirectories(ids.resolve("values"));
        Files.writeString(ids.resolve("values/ids.xml"), sb.toString(), StandardCharsets.UTF_8);
    }

    /**
     * The framework resources that API-29's framework-res.apk lacks, with the numbers that
     * android-all's android.R gives them, compiled as package "android" for aapt's -I.
     */
    static Path buildSupplement(Path androidAll) throws Exception {
        Path out = work.resolve("framework-supplement.ap_");
        Set<String> known = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/([^:]+):");
        for (String line : output(List.of("aapt", "dump", "resources", FRAMEWORK_RES)).split("\n")) {
            Matcher m = spec.matcher(line);
            if (m.find()) known.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
        }
        StringBuilder pub = new StringBuilder(), defs = new StringBuilder();
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : List.of("attr", "color", "dimen", "string", "integer", "bool", "id", "drawable")) {
                Class<?> c = Class.forName("android.R$" + type, false, loader);
                Map<Integer, Integer> typeBytes = new HashMap<>();
                for (Field f : c.getFields()) {
                    if (f.getType() == int.class) typeBytes.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum);
                }
                int typeByte = Collections.max(typeBytes.entrySet(), Map.Entry.comparingByValue()).getKey();
                for (Field f : c.getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    if (known.contains(type + "/" + f.getName())) continue;
                    int id = f.getInt(null);
                    if (((id >> 16) & 0xff) != typeByte) continue; // staged ids of a later release
                    String name = f.getName();
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id));
                    switch (type) {
                        case "attr": defs.append("  <attr name=\"").append(name).append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction|enum|flags\"/>\n"); break;
                        case "color": defs.append("  <color name=\"").append(name).append("\">#ff808080</color>\n"); break;
                        case "dimen": defs.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                        case "string": defs.append("  <string name=\"").append(name).append("\">").append(name).append("</string>\n"); break;
                        case "integer": defs.append("  <integer name=\"").append(name).append("\">0</integer>\n"); break;
                        case "bool": defs.append("  <bool name=\"").append(name).append("\">false</bool>\n"); break;
                        case "id": defs.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n"); break;
                        default: defs.append("  <drawable name=\"").append(name).append("\">#00000000</drawable>\n");
                    }
                }
            }
        }
        Path dir = work.resolve("framework-supplement");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), "<resources>\n" + pub + "</resources>\n");
        Files.writeString(dir.resolve("res/values/defs.xml"), "<resources>\n" + defs + "</resources>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", out.toString()));
        return out;
    }

    // ---- helpers ----

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static Set<String> names(Path dir) throws IOException {
        Set<String> s = new HashSet<>();
        if (Files.isDirectory(dir)) for (Path p : list(dir)) s.add(p.getFileName().toString().replaceAll("\\.aar$", ""));
        return s;
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path dest = to.resolve(e.getName()).normalize();
                if (!dest.startsWith(to.normalize())) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            // aapt warns at length about the supplement's type sizes; the warnings are harmless.
            r.lines().filter(l -> !l.contains("ResourceType W")).forEach(System.out::println);
        }
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
    }

    static String output(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String s = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return s;
    }
}

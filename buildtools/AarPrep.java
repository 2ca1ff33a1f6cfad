// Build helper run by antrun with the JDK source launcher (no compile step).
//   prep <target>   : unzips target/aar-files/*.aar into target/aars/<name>/, puts their classes onto
//                     target/classes, rewrites what Debian's aapt v1 can't read in their res/, and writes
//                     target/aars/res-args.properties (aar.res.args = "-S dir ..." for aapt)
//   rstubs <target> : makes live.brainbattle.R's nested classes extensible and writes one small R per
//                     library package whose nested classes extend the app's merged R
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * prep must run before rstubs, which reads target/aars and target/classes, and the app's R.java
 * must be generated in between.
 */
public class AarPrep {
    public static void main(String[] args) throws Exception {
        // Any mode other than "prep" runs rstubs.
        Path target = Paths.get(args[1]);
        if (args[0].equals("prep")) prep(target); else rstubs(target);
    }

    static void prep(Path target) throws IOException {
        Path aars = target.resolve("aars");
        Path classes = target.resolve("classes");
        List<Path> files;
        try (Stream<Path> s = Files.list(target.resolve("aar-files"))) {
            // Sorting fixes the order, so the stamp compares equal across runs and classes present
            // in several jars are overwritten the same way each time.
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        String stamp = files.stream().map(p -> p.getFileName().toString()).collect(Collectors.joining("\n"));
        Path stampFile = aars.resolve(".stamp");
        // Extraction is skipped only when the same archive names were processed before and an
        // appcompat class is still on target/classes.
        boolean fresh = Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(classes.resolve("androidx/appcompat/app/AppCompatActivity.class"));
        if (!fresh) {
            deleteTree(aars);
            Files.createDirectories(classes);
            for (Path aar : files) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                Path dir = aars.resolve(name);
                unzip(Files.newInputStream(aar), dir, false);
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                // Only .class entries reach target/classes, and a class found in several jars
                // keeps the copy extracted last.
                for (Path jar : jars) unzip(Files.newInputStream(jar), classes, true);
            }
            fixResources(aars);
            // Written last, so a run that fails earlier leaves no matching stamp and the next run
            // extracts everything again.
            Files.writeString(stampFile, stamp);
        }
        StringBuilder res = new StringBuilder();
        // Rebuilt on every run, even when extraction was skipped: archives a and b with res/ give
        // "-S /abs/target/aars/a/res -S /abs/target/aars/b/res", and none gives an empty value.
        for (Path aar : files) {
            Path r = aars.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", "")).resolve("res");
            if (Files.isDirectory(r)) res.append(" -S ").append(r.toAbsolutePath());
        }
        Properties p = new Properties();
        p.setProperty("aar.res.args", res.toString().trim());
        try (Writer w = Files.newBufferedWriter(aars.resolve("res-args.properties"))) {
            p.store(w, null);
        }
    }

    /**
     * Directory entries are skipped because parent folders are created for each file; the
     * ZipInputStream closes the caller's stream when it is done.
     */
    static void unzip(InputStream in, Path to, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || (classesOnly && (n.startsWith("META-INF") || !n.endsWith(".class")))) continue;
                Path out = to.resolve(n).normalize();
                // An entry whose normalized path leaves the destination, such as "../x.class", is
                // skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static final Pattern HIGH_API = Pattern.compile(".*-v(\\d+)$");
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * <attr format="color" name="android:textColor"/> becomes <attr name="android:textColor"/>
     * through groups 1 and 2; when format= comes after the name, groups 3 and 4 match instead, and
     * the unmatched groups add nothing.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr([^>]*?)\\s+format=\"[^\"]*\"([^>]*name=\"android:[^\"]+\"[^>]*)>|<attr([^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"([^>]*)>");
    static final Pattern FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
    /**
     * Group 1 ends right after the tag name; <? and <! never match.
     */
    static final Pattern ROOT = Pattern.compile("(<[A-Za-z][^\\s>/?!]*)(\\s|>|/>)");

    /**
     * Two passes: the first collects every macro from every archive's values folders, so a macro
     * defined in one library resolves references in another, and the second rewrites each file.
     */
    static void fixResources(Path aars) throws IOException {
        List<Path> resDirs = new ArrayList<>();
        try (Stream<Path> s = Files.list(aars)) {
            s.map(d -> d.resolve("res")).filter(Files::isDirectory).forEach(resDirs::add);
        }
        Map<String, String> macros = new HashMap<>();
        List<Path> xmls = new ArrayList<>();
        for (Path res : resDirs) {
            List<Path> dirs;
            try (Stream<Path> s = Files.list(res)) {
                dirs = s.filter(Files::isDirectory).collect(Collectors.toList());
            }
            for (Path d : dirs) {
                Matcher m = HIGH_API.matcher(d.getFileName().toString());
                // Folders for API 30 and above are deleted, so "values-v31" goes while
                // "layout-v21" stays.
                if (m.matches() && Integer.parseInt(m.group(1)) >= 30) {
                    deleteTree(d);
                    continue;
                }
                try (Stream<Path> s = Files.list(d)) {
                    s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add);
                }
            }
        }
        for (Path x : xmls) {
            if (!x.getParent().getFileName().toString().startsWith("values")) continue;
            // A macro defined twice keeps the value read last.
            Matcher m = MACRO.matcher(Files.readString(x, StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path x : xmls) {
            String t = Files.readString(x, StandardCharsets.UTF_8);
            String o = t;
            if (x.getParent().getFileName().toString().startsWith("values")) {
                t = MACRO.matcher(t).replaceAll("");
                t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // rstubs adds ColorStateListItem_android_lStar to R.java as a copy of
                // ColorStateListItem_lStar.
                t = t.replaceAll("<attr\\s+name=\"android:lStar\"\\s*/>", "");
                t = ANDROID_ATTR.matcher(t).replaceAll("<attr$1$2$3$4>");
                t = FRACTION.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                // @+id/ declares the id where it is used, so references need no separate
                // declaration.
                t = t.replace("=\"@id/", "=\"@+id/");
                if (t.contains("android:lStar=")) {
                    // The lStar attribute moves to the res-auto namespace; for <selector
                    // xmlns:android=...>, the lines below give <selector xmlns:lstarns="..."
                    // xmlns:android=...>, declaring that prefix right after the root tag name.
                    t = t.replace("android:lStar=", "lstarns:lStar=");
                    Matcher r = ROOT.matcher(t);
                    int from = 0;
                    while (r.find(from)) {
                        if (t.charAt(r.start() + 1) != '?' && t.charAt(r.start() + 1) != '!') break;
                        from = r.end();
                    }
                    t = t.substring(0, r.end(1)) + " xmlns:lstarns=\"http://schemas.android.com/apk/res-auto\""
                            + t.substring(r.end(1));
                }
            }
            // Runs for every file; an unknown macro name stays as written, and quoteReplacement
            // keeps $ and \ in values literal.
            if (t.contains("@macro/")) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                StringBuilder sb = new StringBuilder();
                while (m.find()) {
                    String v = macros.get(m.group(1));
                    m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
                }
                m.appendTail(sb);
                t = sb.toString();
            }
            if (!t.equals(o)) Files.writeString(x, t, StandardCharsets.UTF_8);
        }
    }

    /**
     * Running it twice gives the same files, since an R with no "final" nested classes and with
     * the lStar alias already present is left unchanged.
     */
    static void rstubs(Path target) throws IOException {
        Path gen = target.resolve("generated-sources/r");
        Path appR = gen.resolve("live/brainbattle/R.java");
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        // For "ColorStateListItem_lStar = 3;" a declaration ColorStateListItem_android_lStar = 3
        // is inserted right after it.
        Matcher lstar = Pattern.compile("public static final int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(r);
        if (lstar.find() && !r.contains("ColorStateListItem_android_lStar")) {
            r = r.substring(0, lstar.end()) + "\n        public static final int ColorStateListItem_android_lStar = "
                    + lstar.group(1) + ";" + r.substring(lstar.end());
        }
        Files.writeString(appR, r);
        List<String> nested = new ArrayList<>();
        Matcher n = Pattern.compile("public static class (\\w+)").matcher(r);
        while (n.find()) nested.add(n.group(1));

        Set<String> packages = new TreeSet<>();
        Path aars = target.resolve("aars");
        try (Stream<Path> s = Files.list(aars)) {
            for (Path m : s.map(d -> d.resolve("AndroidManifest.xml")).filter(Files::exists).collect(Collectors.toList())) {
                Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
                if (p.find()) packages.add(p.group(1));
            }
        }
        // Matches internal names such as "androidx/core/R$attr", giving "androidx.core"; at least
        // two lowercase segments are needed. ISO-8859-1 below maps each byte to one char, so raw
        // class bytes scan without decoding errors.
        Pattern ref = Pattern.compile("([a-z][a-zA-Z0-9_]*(?:/[a-z][a-zA-Z0-9_]*)+)/R\\$");
        try (Stream<Path> s = Files.walk(target.resolve("classes"))) {
            for (Path c : s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList())) {
                Matcher m = ref.matcher(new String(Files.readAllBytes(c), StandardCharsets.ISO_8859_1));
                while (m.find()) packages.add(m.group(1).replace('/', '.'));
            }
        }
        // Dropped so the app's real R.java is not replaced by a stub.
        packages.remove("live.brainbattle");
        for (String pkg : packages) {
            StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
            for (String k : nested) {
                // Static fields are found through superclasses, so a library's compiled read of
                // androidx.core.R$attr resolves to the app's merged ids; the private constructor
                // blocks instances.
                sb.append("    public static final class ").append(k).append(" extends live.brainbattle.R.").append(k)
                        .append(" { private ").append(k).append("() { } }\n");
            }
            sb.append("}\n");
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }

    /**
     * Reverse order puts each child before its parent, so every directory is empty when deleted; a
     * missing path is ignored.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}

/*
 * Runs as one pass in main. The AAR list is split into archives used as they are and archives that
 * Jetifier rewrites into the work folder. Each resulting archive is unpacked, its XML patched
 * while the ids it references are gathered into one shared set, and its manifest package recorded.
 * The gathered ids become a generated ids.xml that aapt reads as its last resource folder. After
 * aapt succeeds, the generated app R.java is checked against the committed one and removed, the
 * rest is copied to gen, and the test config is written pointing at the packaged resources.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (see pom.xml): jetifies the AARs built on the old
 * support library, unpacks every AAR's classes into the output folder, copies each library's res/
 * with the fixes that Debian's aapt v1 needs, packages the app's resources with aapt into the APK
 * that Robolectric loads, generates the libraries' R classes, checks that every resource the app
 * defines kept the id that the committed R.java gives it, and writes Robolectric's test_config.
 *
 * Arguments: project folder, work folder, framework-res.apk, a file listing the AARs separated by
 * ';', class output folder.
 */
public class Prepare {

    /**
     * Package whose generated R.java is checked and then dropped, and the custom package written
     * into the test config.
     */
    static final String APP_PACKAGE = "com.braravia.calendariomenstrual";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path work = Paths.get(args[1]).toAbsolutePath();
        String framework = args[2];
        // The list file is trimmed and split on ';' and blank pieces are dropped, so
        // "a.aar;b.aar;" yields two paths and an empty file yields none.
        List<Path> aars = Stream.of(Files.readString(Paths.get(args[3])).trim().split(";")).filter(s -> !s.isBlank())
                .map(Paths::get).collect(Collectors.toList());
        Path classesOut = Paths.get(args[4]).toAbsolutePath();

        // Wiping the work folder first keeps jetified AARs or res copies from an earlier run out
        // of this one; classesOut is only created, never cleared.
        deleteTree(work);
        Files.createDirectories(work);
        Files.createDirectories(classesOut);

        List<Path> unpacked = new ArrayList<>();
        Set<FileMapping> toJetify = new HashSet<>();
        for (Path aar : aars) {
            // Backslashes are turned into slashes so the folder checks below also match Windows
            // paths.
            String path = aar.toString().replace('\\', '/');
            // Archives under the androidx or material group folders are used unchanged; every
            // other one is queued for Jetifier, and its future output path takes its place, so
            // unpacked keeps the order of aars.
            if (path.contains("/androidx/") || path.contains("/com/google/android/material/")) {
                unpacked.add(aar);
            } else {
                Path out = work.resolve("jetified").resolve(aar.getFileName());
                Files.createDirectories(out.getParent());
                toJetify.add(new FileMapping(aar.toFile(), out.toFile()));
                unpacked.add(out);
            }
        }
        // Jetifier runs once over all queued mappings, and only if there are any; it has to finish
        // before the loop below opens the jetified files.
        if (!toJetify.isEmpty()) {
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null).transform2(toJetify, true, false);
        }

        // A sorted set, so each id appears once in ids.xml and in the same order on every run.
        Set<String> libraryIds = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        // Manifest packages in first-seen order without duplicates; they are passed to aapt as
        // --extra-packages.
        List<String> packages = new ArrayList<>();
        for (Path aar : unpacked) {
            // The file name minus ".aar" names the res copy folder, e.g. core-1.0.0.aar goes to
            // work/res/core-1.0.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path resOut = work.resolve("res").resolve(name);
            Map<String, byte[]> rest = unpack(aar, resOut, classesOut);
            byte[] rTxt = rest.get("R.txt");
            // Only archives that had res/ entries get a folder, so archives without resources add
            // no -S argument.
            if (Files.isDirectory(resOut)) {
                fixResources(resOut, libraryIds);
                resDirs.add(resOut.toString());
            }
            // A package is recorded only for archives with a non-empty R.txt and a manifest; all
            // others are left out of --extra-packages.
            if (rTxt != null && rTxt.length > 0 && rest.containsKey("AndroidManifest.xml")) {
                // The first package="..." attribute in the manifest text is taken; a manifest
                // without a match is skipped.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(rest.get("AndroidManifest.xml"), StandardCharsets.UTF_8));
                if (m.find() && !packages.contains(m.group(1))) {
                    packages.add(m.group(1));
                }
            }
        }

        // Ids that library XML refers to before (or without) declaring them.
        Path ids = work.resolve("ids/values/ids.xml");
        Files.createDirectories(ids.getParent());
        // Each id gathered from the library XML becomes one item, e.g. foo gives <item type="id"
        // name="foo"/>; an empty set still writes a valid empty resources file.
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : libraryIds) {
            idsXml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.writeString(ids, idsXml.append("</resources>\n").toString());

        Path gen = work.resolve("aapt-gen");
        Files.createDirectories(gen);
        // -m writes R.java under gen, -F names the packaged resource file that the test config
        // points at, and -I supplies the framework resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "--no-version-vectors", "--max-res-version", "29",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "-J", gen.toString(),
                "-F", work.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Library res folders follow the app's own, in the order of unpacked, and the generated
        // ids folder is added last.
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.add("-S");
        cmd.add(work.resolve("ids").toString());
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // aapt prints to this process's console; a non-zero exit stops the build before any R
        // class is compared or copied.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // The app keeps its committed R.java; only the libraries' R classes are compiled from here.
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // The check has to run before the next line deletes the generated file it reads.
        checkPinnedIds(base.resolve("src/main/java").resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java"), appR);
        // Files.delete throws if aapt wrote no app R.java, which also stops the build.
        Files.delete(appR);
        // Package folders are kept, so each library's R.java lands at work/gen/<package
        // path>/R.java.
        copyTree(gen, work.resolve("gen"));

        Path config = work.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Three keys, one per line; the paths are absolute because base and work were made
        // absolute at the start of main.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Extracts classes.jar and libs/*.jar into classesOut, res/ into resOut; returns the other top-level files. */
    static Map<String, byte[]> unpack(Path aar, Path resOut, Path classesOut) throws IOException {
        // LinkedHashMap keeps the archive's entry order for the returned top-level files.
        Map<String, byte[]> rest = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Jars are read straight from the open zip stream; a class with the same path from
                // a later archive overwrites the earlier one.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unpackJar(zip, classesOut);
                } else if (n.startsWith("res/")) {
                    // substring(4) drops "res/", so res/values/values.xml lands at
                    // resOut/values/values.xml.
                    Path target = resOut.resolve(n.substring(4));
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                } else if (!n.contains("/")) {
                    rest.put(n, zip.readAllBytes());
                }
            }
        }
        return rest;
    }

    /**
     * The nested stream is never closed, because ZipInputStream.close would also close the outer
     * archive stream it reads from.
     */
    static void unpackJar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // META-INF entries such as manifests and signatures are never copied to the class
            // folder.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                continue;
            }
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites what aapt v1 cannot read and collects every id the XML names. */
    static void fixResources(Path res, Set<String> ids) throws IOException {
        // Matches both @id/name and @+id/name and captures the name, dots included.
        Pattern idRef = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
        // Matches the <id name="x"/> declaration form, rewritten below to <item type="id"
        // name="x"/>.
        Pattern aapt2Id = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
        // An <attr> naming an android: attribute loses its format, before or after the name: <attr
        // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
        Pattern androidAttrFormat = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : files) {
            String xml = Files.readString(file, StandardCharsets.UTF_8);
            String fixed = aapt2Id.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
            fixed = androidAttrFormat.matcher(fixed).replaceAll("<attr $1");
            Matcher m = idRef.matcher(fixed);
            // Ids are read from the rewritten text, so every referenced id enters the set whether
            // or not any file declares it.
            while (m.find()) {
                ids.add(m.group(1));
            }
            // A file is written back only when one of the patterns changed it.
            if (!fixed.equals(xml)) {
                Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    /** Fails when a resource that aapt made has another id than the committed R.java pins. */
    static void checkPinnedIds(Path committed, Path generated) throws IOException {
        // Both files are parsed into "type.name" to value maps by fields.
        Map<String, String> made = fields(Files.readString(generated));
        Map<String, String> pinned = fields(Files.readString(committed));
        List<String> wrong = new ArrayList<>();
        // Only names present in both maps are compared. Values are decoded as numbers, so
        // 0x7f010000 and 2130771968 count as equal.
        for (Map.Entry<String, String> e : pinned.entrySet()) {
            String got = made.get(e.getKey());
            if (got != null && Long.decode(got).longValue() != Long.decode(e.getValue()).longValue()) {
                wrong.add(e.getKey() + " is " + got + " in the resources, " + e.getValue() + " in R.java");
            }
        }
        // Mismatches are gathered first, so one failure lists every id that needs pinning.
        if (!wrong.isEmpty()) {
            throw new IllegalStateException("Resource ids differ from R.java: pin each in src/main/res/values/public.xml:\n  "
                    + String.join("\n  ", wrong));
        }
    }

    /** "type.name" -> value of every int field of an R class. */
    static Map<String, String> fields(String java) {
        Map<String, String> result = new LinkedHashMap<>();
        // Each field is keyed by the last class header seen, e.g. "int app_name = 0x7f0b0001;"
        // after "class string {" gives string.app_name; int[] fields don't match, as the pattern
        // needs whitespace right after int.
        Pattern type = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern field = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        String current = null;
        for (String line : java.split("\n")) {
            Matcher t = type.matcher(line);
            if (t.find()) {
                current = t.group(1);
            }
            Matcher f = field.matcher(line);
            if (f.find() && current != null) {
                result.put(current + "." + f.group(1), f.group(2));
            }
        }
        return result;
    }

    static void copyTree(Path from, Path to) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            // The relative path is resolved as a string, so paths from another file system
            // provider still work; parent folders are made on demand.
            Path target = to.resolve(from.relativize(f).toString());
            Files.createDirectories(target.getParent());
            Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        List<Path> all;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Deeper paths sort first, so each file and child folder is deleted before the folder
            // holding it; Files.delete fails on a non-empty folder.
            all = walk.sorted((a, b) -> b.getNameCount() - a.getNameCount()).collect(Collectors.toList());
        }
        for (Path p : all) {
            Files.delete(p);
        }
    }
}

/*
 * Prepares the Android side of a plain JVM build before compilation. main unpacks each AAR it is
 * given: the jars are merged into the classes directory, and res/, assets/, R.txt and the package
 * name are staged under a work directory. It then runs aapt once over the app's resources and the
 * staged ones. aapt's symbol table feeds writeLibraryR, which gives each library package an R
 * class carrying the app's final ids, and main ends by writing the properties file that points
 * tests at the manifest and the packaged resources. rewriteResources edits each staged res tree in
 * place before aapt reads it, and unpackJar sends class files through renameSupportClasses only
 * for AARs that main flags.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (JDK only): puts the classes of the
 * AAR dependencies into target/classes, copies their assets/ and their res/ with the rewrites
 * Debian's aapt needs, runs aapt over the app's res and theirs, writes the R classes of the app
 * and of each library, and the test_config.properties through which Robolectric finds the manifest
 * and resources.
 * Arguments: project dir, target dir, framework-res.apk, AAR paths joined by the path separator.
 */
public class AndroidResources {
    /**
     * Highest -vNN qualifier copied from an AAR. Folders qualified above it are skipped:
     * values-v31 is dropped, while values-v28 and an unqualified layout folder are kept.
     */
    static final int FRAMEWORK_API = 29;
    /**
     * Package of the app itself. No separate R is written for a library whose manifest names it,
     * and the test config names it as the R package.
     */
    static final String APP_PACKAGE = "com.telverio.renraria.app";
    /**
     * Pairs of class-name prefixes, old first, applied in order by plain substring replacement. A
     * pair therefore also renames nested classes and descriptors, e.g.
     * Landroid/support/v7/widget/RecyclerView$Adapter; becomes
     * Landroidx/recyclerview/widget/RecyclerView$Adapter;.
     */
    static final String[][] SUPPORT_NAMES = {
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
            {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/media/ExifInterface", "androidx/exifinterface/media/ExifInterface"}};

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        // A missing or empty fourth argument means no AARs. Otherwise it is split on the platform
        // path separator, ':' or ';'.
        List<Path> aars = args.length < 4 || args[3].isEmpty() ? List.of()
                : Arrays.stream(args[3].split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
        Path work = target.resolve("android"), classes = target.resolve("classes"), gen = target.resolve("generated-sources/r");
        // work and gen are emptied so files from an earlier run's AARs cannot linger. classes is
        // never cleared, so entries from earlier runs stay unless a jar overwrites them.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(classes);
        Files.createDirectories(gen);

        List<String> resDirs = new ArrayList<>();
        resDirs.add(project.resolve("src/main/res").toString());
        Map<String, Path> libraryTables = new LinkedHashMap<>();
        int n = 0;
        for (Path aar : aars) {
            // Each AAR gets its own numbered directory (aar0, aar1, ...), so the res trees and
            // R.txt files of different AARs cannot collide.
            Path dir = work.resolve("aar" + (n++));
            // Only AARs whose file name starts with this prefix get their class files passed
            // through renameSupportClasses.
            boolean support = aar.getFileName().toString().startsWith("floatingactionbutton");
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) {
                            unpackJar(in, classes, support);
                        }
                    } else if (name.startsWith("res/")) {
                        // folder is the resource directory name, e.g. values-v31 for
                        // res/values-v31/values.xml.
                        String folder = name.substring(4, name.indexOf('/', 4));
                        Matcher v = Pattern.compile("-v(\\d+)$").matcher(folder);
                        // Example: values-v31 gives 31 > 29 and is skipped, while values-v21
                        // passes and an unqualified folder never matches.
                        if (v.find() && Integer.parseInt(v.group(1)) > FRAMEWORK_API) continue;
                        Path out = dir.resolve(name);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out);
                        }
                    } else if (name.startsWith("assets/") && !Files.exists(work.resolve(name))) {
                        Files.createDirectories(work.resolve(name).getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, work.resolve(name));
                        }
                    } else if (name.equals("R.txt")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            // The AAR's directory may not exist yet if R.txt comes before every
                            // res/ entry, so it is created here.
                            Files.createDirectories(dir);
                            Files.copy(in, dir.resolve("R.txt"));
                        }
                    } else if (name.equals("AndroidManifest.xml")) {
                        try (InputStream in = zip.getInputStream(e)) {
                            String manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                            // The first package attribute in the manifest text is taken as the
                            // library's package. Without one, no R is written for this AAR.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                            if (m.find()) pkg = m.group(1);
                        }
                    }
                }
            }
            // An AAR without resources adds no -S directory and is not rewritten.
            if (Files.isDirectory(dir.resolve("res"))) {
                rewriteResources(dir.resolve("res"));
                resDirs.add(dir.resolve("res").toString());
            }
            if (pkg != null && Files.exists(dir.resolve("R.txt")) && !pkg.equals(APP_PACKAGE)) {
                // putIfAbsent keeps the first AAR's table when two AARs declare the same package,
                // so each package's R is written only once.
                libraryTables.putIfAbsent(pkg, dir.resolve("R.txt"));
            }
        }

        // -m places R.java under package directories in gen, --output-text-symbols writes the
        // R.txt read below into work, and -F writes the packaged resources that the test config
        // points to.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-J", gen.toString(), "--output-text-symbols", work.toString(),
                "-F", work.resolve("resources.ap_").toString()));
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // The libraries' assets after the app's: aapt keeps the first -A's file of a name, as an Android build does.
        if (Files.isDirectory(work.resolve("assets"))) {
            cmd.add("-A");
            cmd.add(work.resolve("assets").toString());
        }
        // The app's res directory comes first, then the AARs' directories in argument order.
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before any library R or test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Maps "type name" to aapt's id text. The line int string app_name 0x7f0b0001 gives key
        // "string app_name" and value 0x7f0b0001. A styleable line keeps its whole brace list as
        // the value, because split stops at four fields.
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[3]);
        }
        // Library R classes take the app's ids, so code compiled against a library's R refers to
        // the same ids as the packaged resources.
        for (Map.Entry<String, Path> lib : libraryTables.entrySet()) {
            writeLibraryR(lib.getKey(), Files.readAllLines(lib.getValue()), ids, gen);
        }

        // Written under classes so it lands on the test classpath at the path Robolectric reads
        // its config from.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Writes one library's R with the ids the app's table gave; a symbol the table lacks gets 0. */
    static void writeLibraryR(String pkg, List<String> lines, Map<String, String> ids, Path gen) throws IOException {
        // Holds one inner class per resource type. The TreeMap emits them in alphabetical order,
        // e.g. attr before id before string.
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> seen = new HashSet<>();
        for (String line : lines) {
            String[] f = line.split(" ", 4);
            // Skips short lines and any repeat of a type and name, so the first line for a symbol
            // wins.
            if (f.length < 4 || !seen.add(f[1] + " " + f[2])) continue;
            StringBuilder sb = types.computeIfAbsent(f[1], k -> new StringBuilder());
            String value = ids.get(f[1] + " " + f[2]);
            if (f[0].equals("int[]")) {
                // With no app id, every hex element is zeroed so the array keeps its length: {
                // 0x7f010001, 0x7f010002 } becomes { 0, 0 }.
                if (value == null) value = f[3].replaceAll("0x[0-9a-fA-F]+", "0");
                sb.append("    public static int[] ").append(f[2]).append(" = new int[] ")
                        .append(value).append(";\n");
            } else {
                // A value found in the app table is copied exactly as aapt wrote it, as a hex
                // literal.
                sb.append("    public static final int ").append(f[2]).append(" = ")
                        .append(value == null ? "0" : value).append(";\n");
            }
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            out.append("  public static final class ").append(t.getKey()).append(" {\n")
                    .append(t.getValue()).append("  }\n");
        }
        out.append("}\n");
        // The path mirrors the package, e.g. gen/a/b/R.java for package a.b, matching the package
        // line written above.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out);
    }

    static void rewriteResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        // Only macros whose body has no child element match. The whitespace after a definition is
        // removed along with it.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Path f : files) {
            String text = Files.readString(f);
            if (!text.contains("<macro")) continue;
            Matcher m = macro.matcher(text);
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            Files.writeString(f, macro.matcher(text).replaceAll(""));
        }
        for (Path f : files) {
            String text = Files.readString(f), before = text;
            // Up to three rounds, so a macro whose value is another @macro/ reference resolves
            // through three levels. A reference to an unknown macro is left as it is.
            for (int i = 0; i < 3 && text.contains("@macro/"); i++) {
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    // Only a whole quoted attribute value or a whole element text is replaced.
                    // With m_size defined as 4dp, "@macro/m_size" becomes "4dp".
                    text = text.replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"")
                            .replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
                }
            }
            // In values folders: id elements become id items, format is dropped from android: attr
            // declarations in either attribute order, a dimen ending in % becomes a dimen item
            // (50% stays as its text), and lStar is renamed with a float format.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                text = text.replaceAll("<id\\s+name=", "<item type=\"id\" name=")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>")
                        .replace("<attr name=\"android:lStar\"", "<attr format=\"float\" name=\"android_lStar\"");
            } else {
                // Outside values folders, every @id/ reference becomes @+id/, so the id is
                // declared wherever it is referenced.
                text = text.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are not written again.
            if (!text.equals(before)) Files.writeString(f, text);
        }
    }

    static void unpackJar(InputStream in, Path classes, boolean support) throws IOException {
        // This stream is not closed here, because closing it would close the caller's entry
        // stream, which the caller's try already closes.
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // META-INF is skipped, so the jars' manifests and signature files stay out of the
            // classes directory.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // readAllBytes reads only to the end of the current entry.
            byte[] data = zip.readAllBytes();
            if (support && e.getName().endsWith(".class")) data = renameSupportClasses(data);
            Files.write(out, data);
        }
    }

    /** Rewrites the support-library names in a class file's constant pool to their androidx names. */
    static byte[] renameSupportClasses(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version, unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // count is the constant pool count; valid indexes run from 1 to count - 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // Tag 1 is a Utf8 entry, the only kind that holds names. readUTF and writeUTF
                    // use the class file's length-prefixed modified UTF-8, so a renamed string
                    // gets a correct new length.
                    String s = in.readUTF();
                    for (String[] r : SUPPORT_NAMES) s = s.replace(r[0], r[1]);
                    out.writeUTF(s);
                    break;
                // These tags carry four bytes: int, float, field, method and interface refs,
                // name-and-type, dynamic and invokedynamic.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double entries occupy two pool slots, so the index skips one.
                    i++;
                    break;
                // These tags carry one two-byte index: class, string, method type, module and
                // package.
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                // A method handle is a one-byte kind followed by a two-byte reference index.
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool is copied as is. Renaming changes only pool entries, and later
        // parts refer to the pool by index, so their bytes stay valid.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each path before its parents (a/b/c, then a/b, then a), so every
            // directory is empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}

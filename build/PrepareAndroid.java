/*
 * Prepares the inputs that compilation and tests need. main() first calls openAars on the main AAR
 * folder, which unpacks each AAR's jars into target/classes, copies its res/ under target/aar, and
 * collects those folders and the manifest package names. It then calls openAars on the test AAR
 * folder, which only unpacks jars into test-classes. From the two collected lists it builds one
 * aapt command, runs it to write R.java and the packaged resources, and last writes the
 * Robolectric properties. The openAars calls must come first, because the command is built from
 * the lists they fill.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): opens the AARs that
 * maven-dependency-plugin copied, puts their classes on the class path, runs Debian's aapt over the
 * app's res/ and assets/ plus every AAR's res/ to make R.java and the resource apk, and writes the
 * test_config.properties through which Robolectric finds the app.
 * Arguments: the project folder, the build folder.
 */
public class PrepareAndroid {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Captures the first package attribute of a manifest, e.g. package="a.b" gives a.b; only the
     * first match is used.
     */
    private static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");
    /**
     * Matches only the short id form with a single name attribute and a self-closing tag, e.g. <id
     * name="title"/>.
     */
    private static final Pattern SHORT_ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]).toAbsolutePath();
        Path target = Path.of(args[1]).toAbsolutePath();
        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        openAars(target.resolve("aars/main"), target.resolve("classes"), target.resolve("aar"), resDirs, packages);
        // copy-dependencies lists the compile AARs under test scope too: open only the test-only ones there
        openAars(target.resolve("aars/test"), target.resolve("test-classes"), null, resDirs, packages);

        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(rDir);
        // -f overwrites earlier output and -m makes package folders for R.java under the -J
        // folder. --auto-add-overlay lets later -S folders add resources that the first does not
        // define. aapt gives the leftmost -S folder precedence for a resource defined in several,
        // so the app's own res/ comes first.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK,
                "-S", project.resolve("src/main/res").toString()));
        // Library folders follow in sorted AAR file name order, as openAars added them.
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // --extra-packages makes aapt write an R class for each library package as well, joined
        // with colons, e.g. a.b:c.d.
        cmd.addAll(List.of("-A", project.resolve("src/main/assets").toString(), "-J", rDir.toString(),
                "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        // aapt prints to the build's console. A nonzero exit throws, so the build stops instead of
        // compiling without R.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Robolectric looks for this file on the test class path under com/android/tools. It names
        // the manifest, the apk that aapt just wrote and the package of the R class.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.sydezo.business\n");
    }

    /** Unpacks each AAR's jars into classesDir; with resRoot, also keeps its res/ for aapt. */
    private static void openAars(Path aarDir, Path classesDir, Path resRoot, List<String> resDirs,
                                 List<String> packages) throws IOException {
        if (!Files.isDirectory(aarDir)) {
            return;
        }
        List<Path> aars;
        // Sorting fixes the order in which jars overwrite each other's classes and in which res
        // folders reach aapt.
        try (Stream<Path> files = Files.list(aarDir)) {
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // In the test pass, resolveSibling turns aars/test/x.aar into aars/main/x.aar; an AAR
            // found there was already opened by the main pass.
            if (resRoot == null && Files.exists(aarDir.resolveSibling("main").resolve(aar.getFileName()))) {
                continue;
            }
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : zip.stream().toList()) {
                    String name = entry.getName();
                    // Both the AAR's own classes.jar and any jars bundled under libs/ are unpacked
                    // into the same classes folder.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unzipJar(zip.getInputStream(entry), classesDir);
                    }
                }
                if (resRoot == null) {
                    continue;
                }
                Path res = resRoot.resolve(aar.getFileName().toString()).resolve("res");
                boolean hasRes = false;
                for (ZipEntry entry : zip.stream().toList()) {
                    if (entry.isDirectory() || !entry.getName().startsWith("res/")) {
                        continue;
                    }
                    // Cutting the four-character "res/" prefix keeps the folder layout, e.g. entry
                    // res/values/values.xml lands at <aar file name>/res/values/values.xml under
                    // resRoot.
                    Path out = res.resolve(entry.getName().substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Files under values folders are rewritten in place, e.g. <id name="title"/>
                    // becomes <item type="id" name="title"/>.
                    if (out.getParent().getFileName().toString().startsWith("values")) {
                        String xml = Files.readString(out, StandardCharsets.UTF_8);
                        Files.writeString(out, SHORT_ID.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>"));
                    }
                    hasRes = true;
                }
                ZipEntry manifestEntry = zip.getEntry("AndroidManifest.xml");
                // An AAR reaches aapt only when it had at least one res file and a manifest. Its
                // package is added once, even when several AARs declare the same one, and a
                // manifest without a match adds the folder but no package.
                if (hasRes && manifestEntry != null) {
                    String text = new String(zip.getInputStream(manifestEntry).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = PACKAGE.matcher(text);
                    resDirs.add(res.toString());
                    if (m.find() && !packages.contains(m.group(1))) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
    }

    private static void unzipJar(InputStream jar, Path classesDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                // Directories are created on demand below. module-info.class and META-INF
                // signature files (.SF, .RSA, .DSA) are never copied.
                if (entry.isDirectory() || name.endsWith("module-info.class") || name.matches("META-INF/.*\\.(SF|RSA|DSA)")) {
                    continue;
                }
                Path out = classesDir.resolve(name);
                Files.createDirectories(out.getParent());
                // Copies just the current entry's bytes; a later jar with the same entry name
                // overwrites the earlier file.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

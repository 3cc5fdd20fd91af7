/*
 * Reads two lists of archive paths, copies each archive's jars into a class output directory, and
 * copies the resources of main archives into one folder per archive. Each folder that received
 * resources becomes an extra -S source for a single aapt run, which writes R sources and a
 * packaged resource file. main fixes the order: readList, then unpack for each archive (which
 * calls write for each entry), then aapt, and only after aapt exits with status 0 the properties
 * file.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (generate-sources): puts the classes of the AARs that Maven resolved onto
 * the class path (target/classes, test-only ones into target/test-classes), runs aapt once for R and
 * the resource apk, and writes Robolectric's test_config.properties.
 *
 * Usage: java tools/AndroidBuild.java BASEDIR FRAMEWORK_RES_APK
 */
public class AndroidBuild {
    /**
     * A colon-separated list handed to aapt's --extra-packages, so R classes are also generated
     * under these package names.
     */
    static final String EXTRA_PACKAGES =
            "com.library.adsmanager:android.support.v7.appcompat:net.rdrei.android.dirchooser";

    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(base, "target");
        Set<String> mainAars = readList(new File(target, "aars-main.txt"));
        Set<String> testAars = readList(new File(target, "aars-test.txt"));
        // An archive listed in both files is treated only as main, so its classes go to
        // target/classes and are not copied again into test-classes.
        testAars.removeAll(mainAars);

        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "--auto-add-overlay", "-M", new File(base, "src/main/AndroidManifest.xml").getPath(),
                "-S", new File(base, "src/main/res").getPath()));
        // LinkedHashSet keeps the order of the list file, so the library res folders follow the
        // project's own res in that order on the command line.
        for (String aar : mainAars) {
            File res = unpack(new File(aar), new File(target, "classes"), new File(target, "aar-res"));
            if (res != null) {
                command.add("-S");
                command.add(res.getPath());
            }
        }
        for (String aar : testAars) {
            // A null resRoot makes unpack skip res/ entries, so resources from test-only archives
            // never reach aapt.
            unpack(new File(aar), new File(target, "test-classes"), null);
        }

        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        File apk = new File(target, "resources.ap_");
        command.addAll(Arrays.asList("-I", args[1], "-J", gen.getPath(), "-F", apk.getPath(),
                "--extra-packages", EXTRA_PACKAGES));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // waitFor blocks until aapt exits; because of inheritIO, its output appears on this
        // process's console.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + command);
        }

        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String text = "android_resource_apk=" + apk.getAbsolutePath() + "\n"
                + "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml").getAbsolutePath() + "\n"
                + "android_custom_package=vn.mirabex.nightclubstrobelight\n";
        Files.write(config.toPath(), text.getBytes("UTF-8"));
    }

    static Set<String> readList(File file) throws IOException {
        Set<String> paths = new LinkedHashSet<>();
        // For example, "a.aar:b.aar\n" with ':' as the separator trims to two paths; empty pieces
        // from doubled separators are dropped, and a missing list file throws.
        for (String path : new String(Files.readAllBytes(file.toPath()), "UTF-8").trim().split(File.pathSeparator)) {
            if (!path.isEmpty()) paths.add(path);
        }
        return paths;
    }

    /** Extracts classes.jar and libs/*.jar into classesDir; returns the unpacked res/ when it has files. */
    static File unpack(File aar, File classesDir, File resRoot) throws IOException {
        // For example, appcompat.aar maps to aar-res/appcompat/res.
        File resDir = resRoot == null ? null : new File(resRoot, aar.getName().replace(".aar", "") + "/res");
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry inner; (inner = jar.getNextEntry()) != null; ) {
                            // Inner entries keep their relative paths, so a class that appears in
                            // several archives is overwritten by the last archive unpacked.
                            if (!inner.isDirectory()) write(jar, new File(classesDir, inner.getName()), inner.getTime());
                        }
                    }
                } else if (resDir != null && name.startsWith("res/") && !entry.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        // substring(4) strips the "res/" prefix, so res/values/x.xml lands at
                        // resDir/values/x.xml.
                        write(in, new File(resDir, name.substring(4)), entry.getTime());
                    }
                    hasRes = true;
                }
            }
        }
        // Returning null when no resource file was written tells main to add no -S for this
        // archive.
        return hasRes ? resDir : null;
    }

    static void write(InputStream in, File file, long time) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        file.setLastModified(time);
    }
}

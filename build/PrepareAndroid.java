/*
 * Runs once per build, and in a fixed order. First it reads the main and test AAR lists. Each main
 * AAR then goes, in list order, into its own numbered folder, where its package name and R.txt ids
 * are collected and its values files are rewritten. Next comes a generated ids folder, then one
 * aapt run over the app's res folder followed by every AAR res folder, and last the Robolectric
 * properties. The static definedAttrs set is carried from one fixValues call to the next, so an
 * attr's first definition, in AAR order, is the one aapt sees.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by Maven in generate-sources: unpacks every AAR that dependency:build-classpath
 * listed (classes.jar and libs/*.jar into target/classes, test-only AARs into target/test-classes),
 * links the app's and the AARs' resources with Debian's aapt (R for every package and the resources
 * apk), and writes the config Robolectric reads.
 * Arguments: the project's folder, the framework-res.apk to link against.
 */
public class PrepareAndroid {

    /**
     * Attr names already given a definition by an earlier values file, across all AARs. It is
     * static and never cleared, so main can only run once per JVM; a second run would strip every
     * attr it had seen before.
     */
    static final Set<String> definedAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<String> mainAars = readList(target.resolve("aars-main.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        // An AAR on both lists is unpacked only into target/classes, never a second time into
        // target/test-classes.
        testAars.removeAll(mainAars);

        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        Set<String> ids = new LinkedHashSet<>();
        int i = 0;
        for (String aar : mainAars) {
            // The running index keeps AARs that share a file name apart. For example, a third AAR
            // named lib.aar goes to aar/2-lib.aar, even if an earlier one with that name went to
            // aar/0-lib.aar.
            Path dir = target.resolve("aar").resolve((i++) + "-" + Path.of(aar).getFileName());
            unzip(Path.of(aar), dir);
            unpackClasses(dir, target.resolve("classes"));
            // Every main AAR must contain AndroidManifest.xml; if one does not, readString throws
            // and the build step stops.
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            // Only the first package="..." in the manifest is taken; a manifest without one adds
            // no package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
                // The LinkedHashSet keeps first-seen order and drops duplicates, so each package
                // appears once in --extra-packages.
                packages.add(m.group(1));
            }
            Path rTxt = dir.resolve("R.txt");
            if (Files.exists(rTxt)) {
                for (String line : Files.readAllLines(rTxt)) {
                    String[] parts = line.split(" ");
                    // Only lines of the form "int id name value" count; styleable and other lines
                    // have another type or another number of fields.
                    if (parts.length == 4 && parts[0].equals("int") && parts[1].equals("id")) {
                        ids.add(parts[2]);
                    }
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The values files are rewritten before the folder is added, so aapt only ever
                // reads the fixed files.
                fixValues(res);
                resDirs.add(res.toString());
            }
        }
        for (String aar : testAars) {
            Path dir = target.resolve("aar-test").resolve(Path.of(aar).getFileName().toString());
            unzip(Path.of(aar), dir);
            unpackClasses(dir, target.resolve("test-classes"));
        }

        // Ids that library layouts use as @id/x before any @+id/x
        Path idValues = target.resolve("aar-ids/values/ids.xml");
        // The file is written to target/aar-ids/values/ids.xml, and the folder added to resDirs is
        // target/aar-ids, two levels up. It is added after every AAR folder.
        Files.createDirectories(idValues.getParent());
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (String id : ids) {
            // Id names from R.txt are written into the XML as they are, without escaping.
            sb.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.writeString(idValues, sb.append("</resources>\n").toString());
        resDirs.add(idValues.getParent().getParent().toString());

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // The app's own package is taken out of the extras, even when an AAR manifest declared it.
        packages.remove("org.lanvavik.android");
        // In this command, -f overwrites earlier output and -m writes the R sources into package
        // folders under -J. --auto-add-overlay lets the later -S folders add resources the first
        // one lacks. The app's src/main/res comes first, so on a clash its resources win over the
        // AARs'.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[1], "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // Packages are joined with ':'; aapt writes an R class for each of them next to the app's
        // own.
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", rDir.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output and errors to the Maven log; any non-zero exit code fails
        // the build through the exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Robolectric finds this file on the test classpath at
        // com/android/tools/test_config.properties. The apk and manifest paths in it are absolute
        // because base was made absolute.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_custom_package=org.lanvavik.android\n");
    }

    /**
     * The file holds one line of paths separated by File.pathSeparator. Blank pieces are skipped,
     * so an empty file gives an empty list. For example, "a.aar:b.aar\n" on Unix gives [a.aar,
     * b.aar].
     */
    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                // An entry is resolved and normalized first, so a name such as "../x" falls
                // outside dir and is skipped. Directory entries are also skipped, because each
                // file creates its own parent folders.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                try (InputStream in = zf.getInputStream(e)) {
                    // Existing files are replaced, so when two jars hold the same class path, the
                    // jar unpacked later wins.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unpackClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (var s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                unzip(jar, classes);
            }
        }
    }

    /** Rewrites an AAR's values files into what aapt1 accepts. */
    static void fixValues(Path res) throws Exception {
        // Collects the XML files of every values* folder, with both folders and files sorted. This
        // makes the order in which definedAttrs records names the same on every run; for example,
        // values is read before values-v21.
        List<Path> files = new ArrayList<>();
        try (var dirs = Files.list(res)) {
            for (Path d : (Iterable<Path>) dirs.sorted()::iterator) {
                if (d.getFileName().toString().startsWith("values")) {
                    try (var s = Files.list(d)) {
                        s.filter(f -> f.toString().endsWith(".xml")).sorted().forEach(files::add);
                    }
                }
            }
        }
        for (Path file : files) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
            Element root = doc.getDocumentElement();
            // Iterates over a snapshot of the children, because the NodeList itself is live and
            // renaming or removing nodes would shift its indices.
            for (Node n : children(root)) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element e = (Element) n;
                if (e.getTagName().equals("id")) {
                    // Turns <id name="x"/> into <item type="id" name="x"/>; renameNode keeps the
                    // existing attributes.
                    Element item = (Element) doc.renameNode(e, null, "item");
                    item.setAttribute("type", "id");
                } else if (e.getTagName().equals("attr")) {
                    // Keeps only the first top-level definition of each attr name; any later
                    // duplicate is removed from its file.
                    if (!definedAttrs.add(e.getAttribute("name"))) {
                        root.removeChild(e);
                    }
                } else if (e.getTagName().equals("declare-styleable")) {
                    for (Node c : children(e)) {
                        if (c instanceof Element && ((Element) c).getTagName().equals("attr")) {
                            Element attr = (Element) c;
                            String name = attr.getAttribute("name");
                            // An attr inside a styleable counts as a definition if it has a format
                            // or any child node at all, even whitespace text.
                            boolean defines = attr.hasAttribute("format") || attr.getChildNodes().getLength() > 0;
                            // A defining attr is replaced with a bare reference when it is an
                            // android: attr or its name was defined before. For android: names
                            // definedAttrs.add is not called, so they are never recorded.
                            if (defines && (name.startsWith("android:") || !definedAttrs.add(name))) {
                                Element bare = doc.createElement("attr");
                                bare.setAttribute("name", name);
                                e.replaceChild(bare, attr);
                            }
                        }
                    }
                }
            }
            var t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            // The rewritten document is written back over the same file, in UTF-8.
            t.transform(new DOMSource(doc), new StreamResult(file.toFile()));
        }
    }

    /**
     * Copies the child list into an ArrayList, so callers can remove or replace nodes while they
     * loop over it.
     */
    static List<Node> children(Node parent) {
        NodeList list = parent.getChildNodes();
        List<Node> nodes = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) {
            nodes.add(list.item(i));
        }
        return nodes;
    }
}

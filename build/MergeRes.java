/*
 * Merges Android resource folders for aapt by copying each source folder, in argument order, into
 * its own numbered output folder. Files outside values folders, and non-XML files, are copied byte
 * for byte, while values XML is rewritten attr by attr. The set of attr names defined so far grows
 * only after a whole folder is done, so each folder is checked against every earlier folder.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Copies resource folders to OUT/01, OUT/02 ... in the order given, for aapt's -S options. An attr
 * that an earlier folder already defines is turned into a plain reference inside a styleable, and
 * dropped at the top level, since aapt refuses a second definition with another format.
 */
public class MergeRes {
    /**
     * Group 1 is the text inside the attr tag and group 3 the body; group 3 is null for a
     * self-closing attr. DOTALL lets a body with enum or flag children span lines.
     */
    private static final Pattern ATTR = Pattern.compile(
            "<attr\\b([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");

    public static void main(String[] args) throws IOException {
        // args[0] is the output root, and source i goes to a folder named by i in two digits, so
        // the arguments out a b give out/01 and out/02.
        Path out = Paths.get(args[0]);
        Set<String> defined = new HashSet<>();
        for (int i = 1; i < args.length; i++) {
            Path src = Paths.get(args[i]);
            Path dst = out.resolve(String.format("%02d", i));
            // A missing source still uses up its number, so later folders keep theirs.
            if (!Files.isDirectory(src)) {
                continue;
            }
            List<Path> files;
            try (Stream<Path> walk = Files.walk(src)) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            }
            // Names reach defined only after the folder ends, so two files of one folder that
            // define the same attr both keep their definitions.
            Set<String> here = new HashSet<>();
            for (Path file : files) {
                Path target = dst.resolve(src.relativize(file).toString());
                Files.createDirectories(target.getParent());
                String dir = file.getParent().getFileName().toString();
                if (!dir.startsWith("values") || !file.toString().endsWith(".xml")) {
                    // Files.copy without options fails if the target exists, so the output root
                    // must not already hold these files.
                    Files.copy(file, target);
                    continue;
                }
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                Matcher m = ATTR.matcher(text);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    Matcher n = NAME.matcher(m.group(1));
                    String name = n.find() ? n.group(1) : "android:";
                    // A format attribute or any body marks a definition; a bare named attr is a
                    // reference and is kept as it is.
                    boolean definition = m.group(1).contains("format") || m.group(3) != null;
                    if (name.startsWith("android:") || !definition) {
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                    } else if (defined.contains(name)) {
                        String before = text.substring(0, m.start());
                        // The match is inside a styleable when the last opening declare-styleable
                        // before it comes after the last closing one.
                        boolean styleable = before.lastIndexOf("<declare-styleable") > before.lastIndexOf("</declare-styleable>");
                        m.appendReplacement(sb, styleable ? "<attr name=\"" + name + "\"/>" : "");
                    } else {
                        here.add(name);
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
                    }
                }
                m.appendTail(sb);
                Files.write(target, sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            defined.addAll(here);
        }
    }
}

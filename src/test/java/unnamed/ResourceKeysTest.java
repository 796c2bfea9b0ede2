/*
 * Scans every Java source under src/main/java with regular expressions for literal bundle keys,
 * action ids and image paths, and looks each one up in the bundles loaded at the start of the
 * test. Sources are first stripped of comments and joined string literals, so each pattern sees a
 * key as one literal. Every miss goes through check into failures, and the single assertion at the
 * end compares that list with an empty one, so one run reports all missing keys and images
 * together.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.beltavia.app.tool.AppState;

/**
 * Every key the sources look up with a literal resolves to a non-blank text in its bundle, and
 * every image named in the code or a bundle is on the class path.
 */
public class ResourceKeysTest {

    private static final String TOOL_PATH = "com/beltavia/app/";

    private final List<String> failures = new ArrayList<String>();

    @Test
    public void everyLiteralKeyAndImageResolves() throws IOException {
        // as Workbench.configureTools and MainClass.load set them up
        AppState.setToolPath(TOOL_PATH);
        Resources2.loadBundles(new String[] { TOOL_PATH + "Resource" });
        ResourceBundle actions = ResourceBundles.getBundle(TOOL_PATH + "Action");

        StringBuilder all = new StringBuilder();
        List<String> sources = new ArrayList<String>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8)
                        .replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?<![:\\w\"])//[^\n]*", "")
                        .replaceAll("\"\\s*\\+\\s*\"", "");
                // Each entry begins with the class's simple name on its own line, which the
                // wrapper search reads back.
                sources.add(p.getFileName().toString().replace(".java", "") + "\n" + s);
                all.append(s);
            }
        }

        // Group 1 is the bundle base and group 2 the key.
        for (String[] m : find(all, "(?:Resources|Messages|Messages2|Localizer)\\.getString\\(\\s*\"(\\w+)\"\\s*,\\s*\"([^\"]+)\"\\s*\\)")) {
            text(m[0], m[1]);
        }
        // wrappers such as text(key) returning getString("Framework", "Message." + key + ".text")
        for (String src : sources) {
            String cls = src.substring(0, src.indexOf('\n'));
            // Finds one-parameter wrappers returning getString(base, prefix + param + suffix); the
            // groups are method, parameter, base, prefix and suffix, so text("save") with
            // "Message." and ".text" checks Message.save.text.
            for (String[] w : find(src, "(\\w+)\\s*\\(\\s*(?:final\\s+)?String\\s+(\\w+)\\s*\\)\\s*\\{\\s*return\\s+\\w+\\.getString\\(\\s*"
                    + "\"(\\w+)\"\\s*,\\s*\"([^\"]*)\"\\s*\\+\\s*\\w+\\s*\\+\\s*\"([^\"]*)\"\\s*\\)")) {
                String call = "\\(\\s*\"([^\"]+)\"\\s*\\)";
                // Unqualified calls count only within the wrapper's own source, the lookbehind
                // skipping x.text(...); qualified Class.method calls count from any source.
                List<String[]> calls = find(src, "(?<![\\w.])" + w[0] + call);
                calls.addAll(find(all, "\\b" + cls + "\\." + w[0] + call));
                for (String[] c : calls) {
                    text(w[2], w[3] + c[0] + w[4]);
                }
            }
        }
        for (String[] m : find(all, "\\.bundle\\.getString\\(\\s*\"([^\"]+)\"\\s*\\)")) {
            text("VectorForms", m[0]);
        }
        for (String[] m : find(all, "(?:getIcon|loadIcon|Resources2\\.getString|Messages\\.getString|Messages\\.getMessage)\\(\\s*\"([^\"]+)\"\\s*\\)")) {
            check(Resources2.getString(m[0]), "Resource: " + m[0]);
        }
        for (String[] m : find(all, "(?:getSharedAction|getAction|addAction|addActionWithMode|addRadioAction|ActionButton)\\(\\s*(?:\\w+\\s*,\\s*)?\"(\\w+)\"")) {
            // An action counts as present only when its id plus ".label" is a key of the Action
            // bundle.
            check(actions.containsKey(m[0] + ".label") ? actions.getString(m[0] + ".label") : null, "Action: " + m[0]);
        }

        for (String[] m : find(all, "getResourceAsStream\\(\\s*\"/(images/[^\"]+)\"")) {
            image(m[0]);
        }
        for (ResourceBundle bundle : new ResourceBundle[] { ResourceBundles.getBundle(TOOL_PATH + "Resource"), actions }) {
            for (String key : Collections.list(bundle.getKeys())) {
                // Matches keys ending in .icon or .image, optionally followed by .gray or .menu.
                if (key.matches(".*\\.(icon|image)(\\.gray|\\.menu)?")) {
                    image(bundle.getString(key));
                }
            }
        }
        assertEquals(Collections.emptyList(), failures);
    }

    private void text(String base, String key) {
        String value = null;
        try {
            // A missing key leaves value null, so check records it.
            value = Resources.getBundle(base).getString(key);
        } catch (MissingResourceException e) {
            // reported below
        }
        check(value, base + ": " + key);
    }

    private void check(String value, String what) {
        // Null and empty both fail; the same description is recorded once however often it is
        // found.
        if ((value == null || value.isEmpty()) && !failures.contains(what)) {
            failures.add(what);
        }
    }

    private void image(String path) throws IOException {
        URL url = Resources2.getResource(path);
        // A path fails when it is not found or ImageIO cannot decode it.
        check(url == null || ImageIO.read(url) == null ? null : path, "Image: " + path);
    }

    private static List<String[]> find(CharSequence text, String regex) {
        List<String[]> found = new ArrayList<String[]>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            String[] groups = new String[m.groupCount()];
            for (int i = 0; i < groups.length; i++) {
                // groups[0] holds capture group 1, so callers index from zero.
                groups[i] = m.group(i + 1);
            }
            found.add(groups);
        }
        return found;
    }
}

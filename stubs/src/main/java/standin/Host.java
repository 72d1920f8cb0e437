// Stand-in host: where the stand-in server prints what players and the console would see, and
// the reader of the YAML files that the WorldGuard, PhatLoots, Essentials and LuckPerms stand-ins load.
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class Host {
    /** Every line printed since the server started; tests read it. */
    public static final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private Host() {
    }

    public static void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Reports an exception that a plugin's handler, task or command threw: one "[ERROR]" line, the trace on stderr. */
    public static void error(String what, Throwable t) {
        print("[ERROR] " + what + ": " + t);
        t.printStackTrace();
    }

    /** A stand-in plugin's YAML file as a map; empty when the file is missing or empty. */
    public static Map<String, Object> readYaml(File file) {
        if (!file.exists()) {
            return new LinkedHashMap<>();
        }
        try (Reader in = new FileReader(file)) {
            Map<String, Object> root = new Yaml().load(in);
            return root == null ? new LinkedHashMap<>() : root;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

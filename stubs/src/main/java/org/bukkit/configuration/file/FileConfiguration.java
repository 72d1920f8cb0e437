// Stand-in for the 1.8 server API: a config kept in a file: load from and save to disk as text.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends Configuration {
    public FileConfiguration() {
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    /** Writes the config to the file (UTF-8), making its parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws FileNotFoundException, IOException, InvalidConfigurationException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        int n;
        try (Reader r = reader) {
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        }
        loadFromString(sb.toString());
    }
}

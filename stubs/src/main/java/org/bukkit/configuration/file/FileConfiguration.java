// Stand-in for the Bukkit server API, written for this plug-in: a plug-in's config.yml, read and
// written with SnakeYAML. Paths are keys joined by dots.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Keeps config.yml as nested SnakeYAML maps, adds missing defaults on copyDefaults(true) and
 * writes the tree back in save.
 */
public class FileConfiguration {
    private final File file;
    private final Map<String, Object> root;
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public FileConfiguration(File file) {
        this.file = file;
        Map<String, Object> read = null;
        if (file.exists()) {
            try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
                read = new Yaml().load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        root = read == null ? new LinkedHashMap<>() : read;
    }

    /**
     * Bukkit's getString falls back to an addDefault value for an unset path; this one sees
     * defaults only after copyDefaults(true).
     */
    public String getString(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(key) : null;
        }
        return value == null ? null : value.toString();
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public FileConfiguration options() {
        return this;
    }

    /** With true, every default whose path the file lacks is set. */
    @SuppressWarnings("unchecked")
    public void copyDefaults(boolean copy) {
        if (!copy) {
            return;
        }
        defaults.forEach((path, value) -> {
            if (getString(path) == null) {
                String[] keys = path.split("\\.");
                Map<String, Object> section = root;
                for (int i = 0; i < keys.length - 1; i++) {
                    section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
                }
                section.put(keys[keys.length - 1], value);
            }
        });
    }

    public void save() {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(root, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for the Paper API (see README).
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;
    private String header;

    protected FileConfigurationOptions() {}

    public boolean copyDefaults() { return copyDefaults; }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public String header() { return header; }

    public FileConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}

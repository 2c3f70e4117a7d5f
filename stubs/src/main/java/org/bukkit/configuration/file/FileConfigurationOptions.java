// Paper API stand-in, see README.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;

    protected FileConfigurationOptions() {}

    public boolean copyDefaults() { return copyDefaults; }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    /** Kept by Paper above the saved file; dropped here. */
    public FileConfigurationOptions header(String value) { return this; }
}

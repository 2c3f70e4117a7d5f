// Paper API stand-in, see README.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;

    /**
     * mainClass is dropped, where Bukkit keeps it for getMain.
     */
    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }
}

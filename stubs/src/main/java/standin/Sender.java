// Stand-in for the Paper server (see README): the console, and the base of every player.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.command.CommandSender;

/** Prints what it receives with its name; permissions set by "perm" win over plugin.yml's defaults. */
class Sender implements CommandSender {
    final Host host;
    final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private final String name;
    private final boolean op;

    Sender(Host host, String name, boolean op) {
        this.host = host;
        this.name = name;
        this.op = op;
    }

    @Override
    public void sendMessage(String message) { host.print("[" + name + "] " + ChatColor.stripColor(message)); }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : host.permissionDefault(node, op);
    }

    @Override
    public String getName() { return name; }
}

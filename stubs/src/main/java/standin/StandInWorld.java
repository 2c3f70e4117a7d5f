// Stand-in for the Paper server (see README): a flat world.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/** Stone from y 0 to 63, air above and void below; single blocks can be set. */
final class StandInWorld implements World {
    static final int GROUND = 64;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    StandInWorld(String name) { this.name = name; }

    @Override
    public String getName() { return name; }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        Material type = blocks.getOrDefault(List.of(x, y, z), y >= 0 && y < GROUND ? Material.STONE : Material.AIR);
        return () -> type;
    }

    @Override
    public int getMinHeight() { return 0; }

    void set(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }
}

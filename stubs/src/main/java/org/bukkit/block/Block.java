// Stand-in for the Paper API (see README).
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}

// Paper API stand-in, see README.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}

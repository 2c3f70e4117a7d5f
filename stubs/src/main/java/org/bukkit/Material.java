// Paper API stand-in, see README.
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, LAVA;

    public boolean isSolid() { return this == STONE; }
}

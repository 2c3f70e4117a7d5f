// Stand-in for the Paper API (see README).
package org.bukkit;

public enum Material {
    AIR, STONE, WATER, LAVA;

    public boolean isSolid() { return this == STONE; }
}

package dev.synonia.model;

import java.util.regex.Pattern;

/** The one rule for home and warp names. */
public final class Names {
    // No '.' (store keys are YAML paths) and no ':' (HomeCommands reads "player:name").
    private static final Pattern VALID = Pattern.compile("[\\p{L}\\p{N}_-]{1,32}");

    private Names() {
    }

    public static boolean valid(String name) {
        return name != null && VALID.matcher(name).matches();
    }
}

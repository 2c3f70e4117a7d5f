package dev.synonia.lang;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The shipped languages, each with its own message file. */
public enum Language {
    EN, TR;

    public String code() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String fileName() {
        return "messages_" + code() + ".yml";
    }

    public static List<String> codes() {
        return Arrays.stream(values()).map(Language::code).toList();
    }
}

package com.e1c.chassis.gears.io;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the gears module: Windows code page names, such as "cp1251", "1251" or "cp866",
 * to the JDK's charsets.
 */
public final class WinCodePages {
    private static final Map<String, String> CHARSETS = Map.ofEntries(
        Map.entry("437", "IBM437"),
        Map.entry("850", "IBM850"),
        Map.entry("852", "IBM852"),
        Map.entry("855", "IBM855"),
        Map.entry("866", "IBM866"),
        Map.entry("874", "x-IBM874"),
        Map.entry("932", "windows-31j"),
        Map.entry("936", "GBK"),
        Map.entry("949", "x-windows-949"),
        Map.entry("950", "x-windows-950"),
        Map.entry("1250", "windows-1250"),
        Map.entry("1251", "windows-1251"),
        Map.entry("1252", "windows-1252"),
        Map.entry("1253", "windows-1253"),
        Map.entry("1254", "windows-1254"),
        Map.entry("1255", "windows-1255"),
        Map.entry("1256", "windows-1256"),
        Map.entry("1257", "windows-1257"),
        Map.entry("1258", "windows-1258"),
        Map.entry("20866", "KOI8-R"),
        Map.entry("28591", "ISO-8859-1"),
        Map.entry("65001", "UTF-8"));

    private WinCodePages() {
    }

    public static boolean isKnownCodePage(String codePage) {
        String charset = CHARSETS.get(number(codePage));
        return charset != null && Charset.isSupported(charset);
    }

    public static Charset getCharsetForCodePage(String codePage) {
        String charset = CHARSETS.get(number(codePage));
        if (charset == null) {
            throw new IllegalArgumentException("Unknown code page \"" + codePage + "\"");
        }
        return Charset.forName(charset);
    }

    private static String number(String codePage) {
        String name = codePage.trim().toLowerCase(Locale.ROOT);
        return name.startsWith("cp") ? name.substring(2) : name;
    }
}

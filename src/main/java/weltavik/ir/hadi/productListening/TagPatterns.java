/*
 * Holds precompiled regular expressions for bracketed tags such as [Qa]text[/Qa], in two families
 * per tag: one captures the whole tag with its text as group 1, the other captures only the inner
 * text as group 1.
 */
package weltavik.ir.hadi.productListening;

import java.util.regex.Pattern;

public final class TagPatterns {
    /**
     * The lazy .+? stops at the nearest closing tag, so "[Qa]a[/Qa] [Qa]b[/Qa]" gives two matches;
     * the dot skips newlines by default, so a tag spanning lines does not match.
     */
    private static Pattern baPattern = Pattern.compile("(\\[Ba].+?\\[/Ba])");
    private static Pattern qaPattern = Pattern.compile("(\\[Qa].+?\\[/Qa])");
    private static Pattern aiPattern = Pattern.compile("(\\[Ai].+?\\[/Ai])");
    private static Pattern ciPattern = Pattern.compile("(\\[Ci].+?\\[/Ci])");
    private static Pattern haPattern = Pattern.compile("(\\[Ha].+?\\[/Ha])");
    private static Pattern baContentPattern = Pattern.compile("\\[Ba](.+?)\\[/Ba]");
    private static Pattern qaContentPattern = Pattern.compile("\\[Qa](.+?)\\[/Qa]");
    private static Pattern aiContentPattern = Pattern.compile("\\[Ai](.+?)\\[/Ai]");
    private static Pattern ciContentPattern = Pattern.compile("\\[Ci](.+?)\\[/Ci]");
    private static Pattern haContentPattern = Pattern.compile("\\[Ha](.+?)\\[/Ha]");

    public static Pattern getBaPattern() {
        return baPattern;
    }

    public static Pattern getQaPattern() {
        return qaPattern;
    }

    public static Pattern getBaContentPattern() {
        return baContentPattern;
    }

    public static Pattern getQaContentPattern() {
        return qaContentPattern;
    }

    public static Pattern getAiContentPattern() {
        return aiContentPattern;
    }

    public static Pattern getCiContentPattern() {
        return ciContentPattern;
    }

    public static Pattern getHaContentPattern() {
        return haContentPattern;
    }
}

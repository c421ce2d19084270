/*
 * Guesses a text's language from the Unicode blocks of its letters, using the codes in the class
 * comment, and falls back on the device's default locale where the script alone can't decide.
 * detectScript walks the code points and stops at the first kana or hangul letter. At the first
 * ideograph it hands the rest of the text to scanScriptFrom, which looks further for kana or
 * hangul and otherwise reports 2. resolveLanguage turns 0 or 2 into a concrete code from the
 * locale. isJapanese and isKorean chain the two, resolving only a 2.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import java.util.Locale;

/**
 * Language codes: 0 auto-detect, 1 English, 2 ideographic, 3 Chinese, 4 Japanese, 5 Korean.
 */
public class LanguageDetector {
    /**
     * Language subtags of the three locale constants, lowercased so that they compare equal to the
     * lowercased default-locale language read in resolveLanguage.
     */
    private static final String japaneseCode = Locale.JAPANESE.getLanguage().toLowerCase();
    private static final String koreanCode = Locale.KOREAN.getLanguage().toLowerCase();
    private static final String chineseCode = Locale.CHINESE.getLanguage().toLowerCase();

    /**
     * Turns the undecided codes into a concrete one from the device locale. 0 becomes 4, 5 or 3
     * for a Japanese, Korean or Chinese locale and 1 for any other. 2 becomes 4 or 5 for Japanese
     * or Korean and 3 otherwise, so ideographs on an English device count as Chinese. Every other
     * code is returned unchanged.
     */
    public static int resolveLanguage(int language) {

        String systemLanguage = Locale.getDefault()
                .getLanguage()
                .toLowerCase();
        if (language == 0) {

            if (japaneseCode.equals(systemLanguage)) {
                language = 4;
            }
            else if (koreanCode.equals(systemLanguage)) {
                language = 5;
            }
            else if (chineseCode.equals(systemLanguage)) {
                language = 3;
            }
            else {
                language = 1;
            }

        }
        else if (language == 2) {

            if (japaneseCode.equals(systemLanguage)) {
                language = 4;
            }
            else if (koreanCode.equals(systemLanguage)) {
                language = 5;
            }
            else {
                language = 3;
            }

        }

        return language;
    }

    /**
     * Continues a scan after the first ideograph: the first kana letter gives 4, the first hangul
     * letter gives 5, and reaching the end gives 2. Latin and other letters are passed over, so an
     * ideograph followed only by Latin words still yields 2.
     */
    private static int scanScriptFrom(String text, int offset) {
        int codePoint;
        int len = text.length();
        for (int i = offset; i < len; i += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(text, i);
            if (Character.isLetter(codePoint)) {
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(codePoint);
                if (isKanaBlock(ub)) {
                    return 4;
                }
                else if (isHangulBlock(ub)) {
                    return 5;
                }
            }
        }

        return 2;
    }

    private static boolean isLatinBlock(Character.UnicodeBlock ub) {
        return ub == Character.UnicodeBlock.BASIC_LATIN
                || ub == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                || ub == Character.UnicodeBlock.LATIN_EXTENDED_A
                || ub == Character.UnicodeBlock.LATIN_EXTENDED_B
                || ub == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL;
    }

    /**
     * Japanese when the script says so directly, or when only ideographs decided and the locale is
     * Japanese. For example, "中文" on a Japanese-locale device gives 2, which resolves to 4, so the
     * result is true. Text with no letters gives 0, which is not resolved, so the result is false.
     */
    public static boolean isJapanese(String text) {
        int language = detectScript(text);
        if (language == 2) {
            language = resolveLanguage(language);
        }
        return language == 4;
    }

    private static boolean isCjkBlock(Character.UnicodeBlock ub) {
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT;
    }

    /**
     * Same chain as isJapanese: a 2 is resolved through the locale, so ideographs alone count as
     * Korean only on a Korean-locale device.
     */
    public static boolean isKorean(String text) {
        int language = detectScript(text);
        if (language == 2) {
            language = resolveLanguage(language);
        }
        return language == 5;
    }

    /**
     * Returns 0 for null text or text without letters; non-letters are skipped. A Latin or
     * other-script letter sets 1 and scanning goes on, so a later ideograph, kana or hangul letter
     * overrides it. For example, "Hello 世界" is 1 at H, then 世 hands off to scanScriptFrom, which
     * finds no kana and returns 2.
     */
    public static int detectScript(String contents) {
        int language = 0;
        if (contents != null) {
            int codePoint;
            int len = contents.length();
            // Stepping by charCount keeps supplementary code points, such as Extension B
            // ideographs that take two UTF-16 units, whole.
            for (int indexUtf16 = 0; indexUtf16 < len; indexUtf16 += Character.charCount(codePoint)) {
                codePoint = Character.codePointAt(contents, indexUtf16);
                if (Character.isLetter(codePoint)) {
                    Character.UnicodeBlock ub = Character.UnicodeBlock.of(codePoint);
                    if (isLatinBlock(ub)) {
                        // Latin letters count as English; keep scanning.
                        language = 1;
                    }
                    else if (isCjkBlock(ub)) {
                        // An ideograph alone does not tell the language,
                        // so the rest of the text is scanned for kana or hangul.
                        int charCount = Character.charCount(codePoint);

                        // The scan resumes just past the ideograph itself.
                        language = scanScriptFrom(contents, indexUtf16 + charCount);
                        break;
                    }
                    else if (isKanaBlock(ub)) {
                        language = 4;
                        break;
                    }
                    else if (isHangulBlock(ub)) {
                        language = 5;
                        break;
                    }
                    else {
                        // Any other script is treated as English.
                        language = 1;
                    }
                }
            }
        }

        return language;
    }

    private static boolean isHangulBlock(Character.UnicodeBlock ub) {
        return ub == Character.UnicodeBlock.HANGUL_SYLLABLES
                || ub == Character.UnicodeBlock.HANGUL_JAMO
                || ub == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO;
    }

    /**
     * HALFWIDTH_AND_FULLWIDTH_FORMS also holds fullwidth Latin letters, so a letter such as "Ａ"
     * counts as kana here and gives 4.
     */
    private static boolean isKanaBlock(Character.UnicodeBlock ub) {
        return ub == Character.UnicodeBlock.KATAKANA
                || ub == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.HIRAGANA;
    }
}

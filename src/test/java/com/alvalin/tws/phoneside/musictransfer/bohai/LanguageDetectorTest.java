/*
 * Checks how LanguageDetector classifies titles. Kana make a title Japanese and hangul make it
 * Korean whatever the locale, while a title of CJK ideographs only counts as Japanese only when
 * the default locale is Japanese. The default locale is restored in finally so later tests keep
 * their own.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

/** Which song titles the Add screen leaves out as Korean or Japanese. */
public class LanguageDetectorTest {

    @Test
    public void kanaAndHangulDecideAndPureIdeographsFollowTheSystemLanguage() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            assertTrue(LanguageDetector.isJapanese("Ann - さくら.mp3"));
            // Ideographs mixed with hangul still count as Korean.
            assertTrue(LanguageDetector.isKorean("東京 안녕.mp3"));
            assertFalse(LanguageDetector.isJapanese("東京.mp3") || LanguageDetector.isKorean("東京.mp3"));
            assertFalse(LanguageDetector.isJapanese("Morning Run.mp3") || LanguageDetector.isKorean("Morning Run.mp3"));
            Locale.setDefault(Locale.JAPANESE);
            assertTrue(LanguageDetector.isJapanese("東京.mp3"));
        } finally {
            Locale.setDefault(before);
        }
    }
}

/*
 * Pins down the Util rules. jsonParser gives any value under two keys as text and jsonArrayParser
 * gives an array, and both fall back to an empty result on anything they cannot read. split keeps
 * its delimiter literal and every part, and filterText masks listed words character by character.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pritelor.chinsotalk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens read answers and show texts by (Android's org.json, hence Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void jsonParserReadsAnyValueAsTextAndNeverThrows() throws Exception {
        String json = "{\"Result\":{\"isSuccess\":\"01\",\"app_version\":7,\"user_point\":12345678901,\"rate\":1.5,\"memo\":null,"
                + "\"result\":[{\"seq\":\"1\"},{\"seq\":\"2\"}]}}";
        assertEquals("01", Util.jsonParser(json, "Result", "isSuccess"));
        assertEquals("7", Util.jsonParser(json, "Result", "app_version"));
        // 12345678901 is above the int maximum of 2147483647, so this shows the value is read as a
        // whole long and not cut down.
        assertEquals("12345678901", Util.jsonParser(json, "Result", "user_point"));
        assertEquals("1.5", Util.jsonParser(json, "Result", "rate"));
        // A JSON null gives the same empty text as a missing key.
        assertEquals("", Util.jsonParser(json, "Result", "memo"));
        assertEquals("", Util.jsonParser(json, "Result", "no_such_key"));
        assertEquals("", Util.jsonParser(json, "Other", "isSuccess"));
        assertEquals("", Util.jsonParser("<html>502 Bad Gateway</html>", "Result", "isSuccess"));
        assertEquals("", Util.jsonParser("", "Result", "isSuccess"));

        assertEquals("2", Util.jsonArrayParser(json, "Result", "result").getJSONObject(1).getString("seq"));
        assertEquals(0, Util.jsonArrayParser(json, "Result", "no_such_key").length());
        // A key that holds a string rather than an array also gives an empty array.
        assertEquals(0, Util.jsonArrayParser(json, "Result", "isSuccess").length());
        assertEquals(0, Util.jsonArrayParser("not json", "Result", "result").length());
    }

    @Test
    public void splitTakesTheDelimiterLiterallyAndKeepsEveryPart() {
        assertArrayEquals(new String[] {"00", "00", "42"}, Util.split("00:00:42", ":"));
        assertArrayEquals(new String[] {"2024-05-01", "09:30:00"}, Util.split("2024-05-01 09:30:00", " "));
        // String.split would take "." as a regular expression that matches every character and
        // return no parts; here it is taken literally.
        assertArrayEquals(new String[] {"1", "5"}, Util.split("1.5", "."));
        // The trailing empty part is kept, whereas String.split("|") would both split between
        // every character and drop trailing empty parts.
        assertArrayEquals(new String[] {"a", "b", ""}, Util.split("a|b|", "|"));
    }

    @Test
    public void filterTextMasksEachListedWord() {
        String filter = SuperApplication.FILTER;   // ends with '|': no empty word may mask anything
        assertEquals("안녕하세요 반가워요", Util.filterText(filter, "안녕하세요 반가워요"));
        // Masking keeps the length: the two characters of 카톡 give two asterisks, and ㅋ ㅏ, space
        // included, gives three.
        assertEquals("** 아이디 줘, *** 말고", Util.filterText(filter, "카톡 아이디 줘, ㅋ ㅏ 말고"));
        assertEquals("catok", Util.filterText("", "catok"));
        assertEquals("", Util.filterText(filter, null));
    }
}

/*
 * Rewrites text so that the precomposed Vietnamese letters listed in its table become a base
 * letter followed by one combining mark. The constructor fills a single lookup table from
 * precomposed character to replacement string. decompose then consults that table once per input
 * character. The table is built in the constructor, so it is complete before any call to decompose
 * can happen.
 */
import java.util.Hashtable;

/**
 * Converts precomposed Vietnamese characters into a base letter followed by
 * a combining diacritic mark.
 */
public final class DiacriticDecomposer {
    /**
     * Keys are Character objects, so decompose wraps each char the same way before looking it up.
     * Character equality compares the char value, so a fresh wrapper finds the stored entry.
     * Letters built on ă, â, ê, ô, ơ or ư keep that letter as the base and get only the tone mark
     * appended.
     */
    private Hashtable accentMap;

    /**
     * Puts the lowercase entries first and the matching uppercase entries after them; no key
     * repeats, so the order does not change the result. Letters with no entry pass through
     * decompose unchanged, for example 'á', 'ã' or a plain 'ă'.
     */
    public DiacriticDecomposer() {
        accentMap = new Hashtable();
        accentMap.put(new Character('ả'), "a\u0309");
        accentMap.put(new Character('ạ'), "a\u0323");
        // Example: 'ắ' becomes U+0103 (ă) followed by U+0301 (combining acute), so one input char
        // turns into two output chars.
        accentMap.put(new Character('ắ'), "\u0103\u0301");
        accentMap.put(new Character('ằ'), "\u0103\u0300");
        accentMap.put(new Character('ẳ'), "\u0103\u0309");
        accentMap.put(new Character('ẵ'), "\u0103\u0303");
        accentMap.put(new Character('ặ'), "\u0103\u0323");
        accentMap.put(new Character('ấ'), "\u00e2\u0301");
        accentMap.put(new Character('ầ'), "\u00e2\u0300");
        accentMap.put(new Character('ẩ'), "\u00e2\u0309");
        accentMap.put(new Character('ẫ'), "\u00e2\u0303");
        accentMap.put(new Character('ậ'), "\u00e2\u0323");
        accentMap.put(new Character('ẻ'), "e\u0309");
        accentMap.put(new Character('ẽ'), "e\u0303");
        accentMap.put(new Character('ẹ'), "e\u0323");
        accentMap.put(new Character('ế'), "\u00ea\u0301");
        accentMap.put(new Character('ề'), "\u00ea\u0300");
        accentMap.put(new Character('ể'), "\u00ea\u0309");
        accentMap.put(new Character('ễ'), "\u00ea\u0303");
        accentMap.put(new Character('ệ'), "\u00ea\u0323");
        accentMap.put(new Character('ỉ'), "i\u0309");
        accentMap.put(new Character('ị'), "i\u0323");
        accentMap.put(new Character('ỏ'), "o\u0309");
        accentMap.put(new Character('ọ'), "o\u0323");
        accentMap.put(new Character('ố'), "\u00f4\u0301");
        accentMap.put(new Character('ồ'), "\u00f4\u0300");
        accentMap.put(new Character('ổ'), "\u00f4\u0309");
        accentMap.put(new Character('ỗ'), "\u00f4\u0303");
        accentMap.put(new Character('ộ'), "\u00f4\u0323");
        accentMap.put(new Character('ớ'), "\u01a1\u0301");
        accentMap.put(new Character('ờ'), "\u01a1\u0300");
        accentMap.put(new Character('ở'), "\u01a1\u0309");
        accentMap.put(new Character('ỡ'), "\u01a1\u0303");
        accentMap.put(new Character('ợ'), "\u01a1\u0323");
        accentMap.put(new Character('ủ'), "u\u0309");
        accentMap.put(new Character('ụ'), "u\u0323");
        accentMap.put(new Character('ứ'), "\u01b0\u0301");
        accentMap.put(new Character('ừ'), "\u01b0\u0300");
        accentMap.put(new Character('ử'), "\u01b0\u0309");
        accentMap.put(new Character('ữ'), "\u01b0\u0303");
        accentMap.put(new Character('ự'), "\u01b0\u0323");
        accentMap.put(new Character('ỷ'), "y\u0309");
        accentMap.put(new Character('ỹ'), "y\u0303");
        accentMap.put(new Character('ỵ'), "y\u0323");
        accentMap.put(new Character('Ả'), "A\u0309");
        accentMap.put(new Character('Ạ'), "A\u0323");
        accentMap.put(new Character('Ắ'), "\u0102\u0301");
        accentMap.put(new Character('Ằ'), "\u0102\u0300");
        accentMap.put(new Character('Ẳ'), "\u0102\u0309");
        accentMap.put(new Character('Ẵ'), "\u0102\u0303");
        accentMap.put(new Character('Ặ'), "\u0102\u0323");
        accentMap.put(new Character('Ấ'), "\u00c2\u0301");
        accentMap.put(new Character('Ầ'), "\u00c2\u0300");
        accentMap.put(new Character('Ẩ'), "\u00c2\u0309");
        accentMap.put(new Character('Ẫ'), "\u00c2\u0303");
        accentMap.put(new Character('Ậ'), "\u00c2\u0323");
        accentMap.put(new Character('Ẻ'), "E\u0309");
        accentMap.put(new Character('Ẽ'), "E\u0303");
        accentMap.put(new Character('Ẹ'), "E\u0323");
        accentMap.put(new Character('Ế'), "\u00ca\u0301");
        accentMap.put(new Character('Ề'), "\u00ca\u0300");
        accentMap.put(new Character('Ể'), "\u00ca\u0309");
        accentMap.put(new Character('Ễ'), "\u00ca\u0303");
        accentMap.put(new Character('Ệ'), "\u00ca\u0323");
        accentMap.put(new Character('Ỉ'), "I\u0309");
        accentMap.put(new Character('Ị'), "I\u0323");
        accentMap.put(new Character('Ỏ'), "O\u0309");
        accentMap.put(new Character('Ọ'), "O\u0323");
        accentMap.put(new Character('Ố'), "\u00d4\u0301");
        accentMap.put(new Character('Ồ'), "\u00d4\u0300");
        accentMap.put(new Character('Ổ'), "\u00d4\u0309");
        accentMap.put(new Character('Ỗ'), "\u00d4\u0303");
        accentMap.put(new Character('Ộ'), "\u00d4\u0323");
        accentMap.put(new Character('Ớ'), "\u01a0\u0301");
        accentMap.put(new Character('Ờ'), "\u01a0\u0300");
        accentMap.put(new Character('Ở'), "\u01a0\u0309");
        accentMap.put(new Character('Ỡ'), "\u01a0\u0303");
        accentMap.put(new Character('Ợ'), "\u01a0\u0323");
        accentMap.put(new Character('Ủ'), "U\u0309");
        accentMap.put(new Character('Ụ'), "U\u0323");
        accentMap.put(new Character('Ứ'), "\u01af\u0301");
        accentMap.put(new Character('Ừ'), "\u01af\u0300");
        accentMap.put(new Character('Ử'), "\u01af\u0309");
        accentMap.put(new Character('Ữ'), "\u01af\u0303");
        accentMap.put(new Character('Ự'), "\u01af\u0323");
        accentMap.put(new Character('Ỷ'), "Y\u0309");
        accentMap.put(new Character('Ỹ'), "Y\u0303");
        accentMap.put(new Character('Ỵ'), "Y\u0323");
    }

    /**
     * Builds the result by walking the input one char at a time. A char found in the table is
     * replaced by its two-char string, and any other char is copied as it is. For "bạn", the
     * lookup for 'ạ' hits, giving 'b', 'a', U+0323, 'n': four chars from three. A null input
     * throws NullPointerException at input.length().
     */
    public String decompose(String input) {
        String s = "";
        // A matching char is looked up twice, once to test and once to fetch. Both lookups use an
        // equal key, so they return the same string.
        for(int i = 0; i < input.length(); i++)
          if (accentMap.get(new Character(input.charAt(i))) != null)
             s+= (String)accentMap.get(new Character(input.charAt(i)));
          else s+= input.charAt(i);
        return s;
    }

}

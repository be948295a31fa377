/**
 * Builds the percent-encoded form one char at a time. OR-ing each byte with 0x100 before
 * toHexString always yields three digits, so substring(1) keeps a leading zero. For example, byte
 * 0x0A becomes "10a", then "0a", then "0A". The character 'é' has UTF-8 bytes C3 A9 and so becomes
 * "%C3%A9". ASCII letters, digits and marks such as '.', '_' and '*' pass through unchanged. If
 * UTF-8 is unsupported, the char is copied as it is.
 */
public class UrlEncoder {
    /**
     * Percent-encodes the characters listed below and each byte of the UTF-8 form of a non-ASCII
     * character. All others are copied unchanged. A null input returns null.
     */
    public static String encodeSpecialChars(String original)
    {
      if (original == null)
        return null;

      StringBuffer encoded = new StringBuffer(original.length());

      for (int i = 0; i < original.length(); ++i)
      {
        char c = original.charAt(i);

        switch (c)
        {
        case ' ':
          encoded.append("%20");
          break;
        case '-':
          encoded.append("%2D");
          break;
        case '#':
          encoded.append("%23");
          break;
        case '/':
          encoded.append("%2F");
          break;
        case '=':
          encoded.append("%3D");
          break;
        case '?':
          encoded.append("%3F");
          break;
        case ':':
          encoded.append("%3A");
          break;
        case '\r':
          encoded.append("%0D");
          break;
        case '\n':
          encoded.append("%0A");
          break;
        case '%':
          encoded.append("%25");
          break;
        case '&':
          encoded.append("%26");
          break;
        case '+':
          encoded.append("%2B");
          break;
        default:
          if (c < 0x80)
          {
            encoded.append(c);
            break;
          }
          try
          {
            byte[] bytes = String.valueOf(c).getBytes("UTF-8");
            for (int j = 0; j < bytes.length; ++j)
              encoded.append('%').append(Integer.toHexString((bytes[j] & 0xFF) | 0x100).substring(1).toUpperCase());
          } catch (java.io.UnsupportedEncodingException e)
          {
            encoded.append(c);
          }
        }
      }
      return encoded.toString();
    }
}

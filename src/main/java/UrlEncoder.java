public class UrlEncoder {
    /**
     * Percent-encodes only the characters listed below. All others, including '%' and '&', are
     * copied unchanged. A null input returns null.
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
        default:
          encoded.append(c);
        }
      }
      return encoded.toString();
    }
}

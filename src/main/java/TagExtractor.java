public final class TagExtractor
{
  /**
   * Only the first occurrence of each tag is used. Returns null when response is null or either tag
   * is absent.
   */
  public static String extractBetween(String tag, String response)
  {
    String str = null;
    String startTag = "<" + tag + ">";
    String endTag = "</" + tag + ">";
    if (response != null)
    {
      int startIndex = response.indexOf(startTag, 0);
      int endIndex = response.indexOf(endTag, 0);
      if ((startIndex != -1) && (endIndex != -1)) {
        str = response.substring(startIndex + startTag.length(), endIndex);
      }
    }
    return str;
  }
}

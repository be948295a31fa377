public final class TagExtractor
{
  /**
   * Only the first occurrence of each tag is used. Returns null when respond is null or either tag
   * is absent.
   */
  public static String extractBetween(String tag, String respond)
  {
    String str = null;
    String startTag = "<" + tag + ">";
    String endTag = "</" + tag + ">";
    if (respond != null)
    {
      int hostStart = respond.indexOf(startTag, 0);
      int hostEnd = respond.indexOf(endTag, 0);
      if ((hostStart != -1) && (hostEnd != -1)) {
        str = respond.substring(hostStart + startTag.length(), hostEnd);
      }
    }
    return str;
  }
}

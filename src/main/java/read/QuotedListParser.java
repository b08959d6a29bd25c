/*
 * Reads a resource into a buffer and splits it into parallel lists of keys and values taken from
 * quoted strings, so getKey(i) and getValue(i) form one pair.
 */
package read;

import items.ResourceReader;

import java.util.Vector;

public final class QuotedListParser
{


  private StringBuffer source;
  private Vector keys = new Vector();
  private Vector values = new Vector();
  private byte quoteCount;

  public QuotedListParser(String resName)
  {
    source = ResourceReader.readResource(resName);


    parse();
  }

  public static byte getFormat(String fileName)
  {
    byte parsingFormat;
    int last = fileName.length();
    // Only the last three characters are checked, so a name shorter than three characters throws;
    // anything other than "txt" maps to 0.
    String last3 = fileName.substring(last - 3, last);
    if (last3.equals("lst"))
    {
      parsingFormat = 0;
    }
    else if (last3.equals("txt"))
    {
      parsingFormat = 1;
    }
    else
    {
      parsingFormat = 0;
    }
    return parsingFormat;
  }

  public final String getKey(int index)
  {
    return (String) keys.elementAt(index);
  }

  public final String getValue(int index)
  {
    return (String) values.elementAt(index);
  }

  public final int getCount()
  {
    return keys.size();
  }

  // Entries are "key" "value" pairs; text between the 1st/2nd quote is a key, between the 3rd/4th a value.
  private void parse()
  {
    int len = source.length();
    char ch;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; i++)
    {
      switch (ch = source.charAt(i))
      {
        case '\0':
          // A NUL character ends parsing before the end of the buffer.
          return;
        case '\"':
          quoteCount++;
          switch (quoteCount)
          {
            case 2:
              keys.addElement(sb.toString());
              sb.delete(0, sb.length());
              break;
            case 4:
              values.addElement(sb.toString());
              sb.delete(0, sb.length());
              quoteCount = 0;
              break;
          }
          break;
        default:
          // Characters outside quotes are dropped; for example "a" = "b" yields key a and value b,
          // and the = sign is ignored.
          if ((quoteCount == 1 | quoteCount == 3))
          {
            sb.append(ch);
            break;
          }
      }
    }
  }
}

package utils;

import items.FormItem;
import items.ResourceReader;

public final class Text {
  // How many characters of the text fit in the width, measured with the item's font
  public static int fitLength(FormItem item, String text, int width) {
    int length = 0;
    int textWidth = 0;
    while (length < text.length()) {
      textWidth += item.getCharWidth(text.charAt(length));
      if (textWidth > width) {
        break;
      }
      length++;
    }
    return length;
  }

  // Single-byte Cyrillic, as in the resources but without their shift
  public static String decode(byte[] data, int offset, int length) {
    StringBuffer result = new StringBuffer(length);
    for (int i = offset; i < offset + length; i++) {
      result.append(ResourceReader.decodeByte(data[i]));
    }
    return result.toString();
  }
}

/*
 * Holds one static table of records parsed from a delimited string; load must run before the
 * getters and replaces any earlier content. getTitle returns the second field of a record,
 * getQuestion the third, getAnswer the fourth and getHint the field that ends with '~'.
 */
package read;

import java.util.Vector;

public final class RecordTable
{


  private static Vector titles = new Vector();
  private static Vector questions = new Vector();
  private static Vector answers = new Vector();
  private static Vector hints = new Vector();
  private static Vector notes = new Vector();
  private static boolean loaded = false;

  // Each record is four '|'-terminated fields followed by a last field terminated by '~'.
  public static void load(String source)
  {
    titles.removeAllElements();
    questions.removeAllElements();
    answers.removeAllElements();
    hints.removeAllElements();
    notes.removeAllElements();

    int startIndex = 0, finishIndex = 0;
    int titleIndex = 0;
    // With fieldCount 3 the loop runs for fields 0 to 3, four fields in all.
    byte fieldCount = 3;
    byte fieldNum;
    StringBuffer chunk;

    // For example "A|B|C|D|E~" stores A, B, C, D and E in titles, questions, answers, hints and
    // notes; text after the last '~' is ignored.
    while ((titleIndex = source.indexOf("~", startIndex)) >= 0)
    {
      for (fieldNum = 0; fieldNum <= fieldCount; fieldNum++)
      {
        // Every record needs four '|' before its '~'; when a '|' is absent, indexOf gives -1 and
        // substring throws.
        finishIndex = source.indexOf("|", startIndex);
        chunk = new StringBuffer(source.substring(startIndex, finishIndex));
        switch (fieldNum)
        {
          case 0:
            titles.addElement(chunk);
            break;
          case 1:
            questions.addElement(chunk);
            break;
          case 2:
            answers.addElement(chunk);
            break;
          case 3:
            hints.addElement(chunk);
            break;
        }
        startIndex = finishIndex + "|".length();
      }
      chunk = new StringBuffer(source.substring(finishIndex + 1, titleIndex));
      notes.addElement(chunk);

      startIndex = titleIndex + "~".length();
    }
    loaded = true;
  }

  public static StringBuffer getTitle(int titleIndex)
  {
    return (StringBuffer) questions.elementAt(titleIndex);
  }

  public static StringBuffer getQuestion(int questionIndex)
  {
    return (StringBuffer) answers.elementAt(questionIndex);
  }

  public static StringBuffer getAnswer(int answerIndex)
  {
    return (StringBuffer) hints.elementAt(answerIndex);
  }

  public static StringBuffer getHint(int itemIndex)
  {
    return (StringBuffer) notes.elementAt(itemIndex);
  }

  /**
   * Counts records by their first field.
   */
  public static int getCount()
  {
    return titles.size();
  }

  public static boolean isLoaded()
  {
    return loaded;
  }
}

/*
 * MIDlet entry point that shows splash screens, loads fonts, images, sprites and text on a
 * background thread, and then puts the main canvas into a starting state. startApp builds the
 * splash canvases and starts the thread; run waits for the splash to finish and then reads a
 * stored key from a record store. If no key is stored and the application properties call for one,
 * a 12-digit code is generated and saved, and a different state is chosen. The instance is kept in
 * a static field for getInstance.
 */
package read;

import forms.MainCanvas;

import items.Images;
import items.SplashCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class FlyShpargalka extends MIDlet implements Runnable
{


  private static FlyShpargalka instance = null;
  private Thread t;
  public String key = null;
  private boolean paused;
  private boolean loadFailed;
  private SplashCanvas sc;
  public static int keyGroup = 2;
  public static int keySeries = 14;
  public static final int seedA = -1;

  public static FlyShpargalka getInstance()
  {
    return instance;
  }

  public final String getClientId()
  {
    // With the default values 2 and 14 this returns "2-14".
    return Integer.toString(keyGroup).concat("-").concat(Integer.toString(keySeries));
  }

  public final String getAppProperty1()
  {
    return getAppProperty(Images.getText(6));
  }

  public final String getAppProperty2()
  {
    return getAppProperty(Images.getText(40));
  }

  public final String getAppProperty3()
  {
    return getAppProperty(Images.getText(41));
  }

  public FlyShpargalka()
  {
    instance = this;
    paused = false;
  }

  protected final void startApp()
  {
    // A resume after pauseApp returns here, so the splash screens and loading run only on the
    // first start.
    if (paused)
    {
      return;
    }
    loadFailed = false;
    Display display = Display.getDisplay(this);
    SplashCanvas scCompany = null;
    try
    {
      Image providerImage = Image.createImage("/pictures/provider.png");
      Image splashImage = Image.createImage("/pictures/splash.png");
      sc = new SplashCanvas(
              display,
              null,
              splashImage,
              1500);
      // The provider canvas receives the main splash canvas and is the one shown; run later polls
      // the main canvas's finished flag.
      scCompany = new SplashCanvas(
              display,
              sc,
              providerImage,
              2000);
      scCompany.show();
    }
    catch (IOException ioe)
    {
      // If an image fails to load, no splash is shown and run does not wait for one.
      loadFailed = true;
    }

    t = new Thread(this);
    t.start();
  }

  protected final void pauseApp()
  {
    paused = true;
  }

  protected final void destroyApp(boolean unconditional)
  {
  }

  public final void exit()
  {
    notifyDestroyed();
  }

  public final void openWebsite()
  {
    try
    {
      // The stored key is appended as a query value, and the MIDlet exits whether or not the
      // request succeeds.
      platformRequest(new StringBuffer().append("http://wap.notes-service.example/client/?key=").append(key).toString());
    }
    catch (ConnectionNotFoundException cnfe)
    {
      cnfe.printStackTrace();
    }
    exit();
  }

  public final void run()
  {

    Images.addFont("/pictures/Arial.prs");
    Images.addImage("/pictures/Arial.png");
    // The glyph image is attached to font 0 from image 0, so this font and its image must be the
    // first of each to be added.
    Images.getFont(0).setGlyphImage(Images.getImage(0));

    Images.loadText("/data/text.lng");
    Images.addImage("/pictures/wait.png");
    Images.addImage("/pictures/title.png");
    Images.addImage("/pictures/bottom.png");
    Images.addImage("/pictures/dotline.png");
    Images.addImage("/pictures/bck.png");
    Images.addImage("/pictures/sending.png");
    Images.addImage("/pictures/nosending.png");
    Images.addSprite("/pictures/buttons.png", 44);
    Images.getSprite(0).buildFrames();
    Images.addSprite("/pictures/icons.png", 13);

    MainCanvas form = MainCanvas.getInstance();

    if (!loadFailed)
    {
      // Busy-waits with yield until the splash canvas reports that it has finished.
      while (!sc.finished)
      {
        Thread.yield();
      }
    }
    loadKey();
    int freeAdv = Integer.parseInt(getAppProperty2());
    boolean useAdv = Integer.parseInt(getAppProperty3()) == 1;
    // The non-short-circuit & evaluates all three parts; a code is made only when no key is
    // stored, the third property equals 1 and the second property does not.
    if ((key == null & useAdv & freeAdv != 1))
    {
      key = generateCode(keyGroup, keySeries);
      saveKey();
      form.setState((byte) 12);
    }
    else
    {
      form.setState((byte) 2);
    }
  }

  public final void loadKey()
  {

    try
    {
      RecordStore r = null;
      // Opened without create, so a store that does not exist throws, the exception is swallowed
      // and key stays null.
      r = RecordStore.openRecordStore("shporaRms", false);
      if (r.getNumRecords() > 0)
      {
        RecordEnumeration enumerator = r.enumerateRecords(null, null, true);

        byte[] record = enumerator.nextRecord();

        ByteArrayInputStream byteArray = new ByteArrayInputStream(record);
        DataInputStream dataOut = new DataInputStream(byteArray);
        key = dataOut.readUTF();
        r.closeRecordStore();
      }
    }
    catch (Throwable e)
    {
    }
  }

  private void saveKey()
  {
    try
    {
      // Each call adds a new record rather than replacing an existing one.
      RecordStore r = RecordStore.openRecordStore("shporaRms", true);
      ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteArray);
      dataOut.writeUTF(key);
      byte[] data = byteArray.toByteArray();
      r.addRecord(data, 0, data.length);
      r.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  // Code layout: group part, check digit (last digit of the digit sum), series part, random part; then every digit is remapped.
  private String generateCode(int group, int series)
  {
    // For example group 2 with a random part of 5 gives 85, padded to "085"; the series part is 14
    // * 250 plus a random part, four digits with these values.
    String part1 = Integer.toString(group * 40 + randomBelow(39));
    while (part1.length() < 3)
    {
      part1 = "0".concat(part1);
    }

    String part2 = Integer.toString(series * 250 + randomBelow(249));
    while (part2.length() < 4)
    {
      part2 = "0".concat(part2);
    }

    String part3 = Integer.toString(randomBelow(9999));
    while (part3.length() < 4)
    {
      part3 = "0".concat(part3);
    }
    int sum = 0;
    for (int i = 1; i <= part1.length(); i++)
    {
      int a_i = Integer.parseInt(part1.substring(i - 1, i));
      sum += a_i;
    }
    for (int i = 1; i <= part2.length(); i++)
    {
      int a_i = Integer.parseInt(part2.substring(i - 1, i));
      sum += a_i;
    }
    for (int i = 1; i <= part3.length(); i++)
    {
      int a_i = Integer.parseInt(part3.substring(i - 1, i));
      sum += a_i;
    }
    String checksum = Integer.toString(sum);
    // Only the last digit of the sum is kept; for example a sum of 47 gives "7".
    checksum = checksum.substring(checksum.length() - 1, checksum.length());
    String midStr = part1.concat(checksum).concat(part2).concat(part3);

    return mapDigits(midStr);
  }

  private static int randomBelow(int num)
  {
    Random generator = new Random();
    // A new Random is created on each call, and the absolute value of its output is reduced modulo
    // num.
    int r = Math.abs(generator.nextInt());
    return r % num;
  }

  private static String mapDigits(String keyPart)
  {
    String code = "";

    for (int i = 1; i <= keyPart.length(); i++)
    {
      int oldDigit = Integer.parseInt(keyPart.substring(i - 1, i));
      // Each digit is replaced by the table entry for its position and its value, so the table
      // needs a row for every position of the 12-digit string.
      int newDigit = MainCanvas.digitPermutations[i - 1][oldDigit];
      code = code.concat(Integer.toString(newDigit));
    }
    return code;
  }
}

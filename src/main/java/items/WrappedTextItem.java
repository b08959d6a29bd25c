/*
 * FormItem holding text broken into lines that fit the item width less 4 pixels, measured with
 * getCharWidth. Wrapping happens in setText, and again in setFontSpec, which first rebuilds the
 * text from the stored lines. paint draws only the lines that fall between the owner's title and
 * footer. The size is the line count times the font height.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * <p>
 * A {@link FormItem} which can show a very  long text
 * that can contain new line characters.
 * 
 */


public final class WrappedTextItem extends FormItem {
/**
 * Each entry keeps its trailing space or newline characters, so appending the lines in order gives
 * the text back.
 */
private Vector lines=new Vector();
/*************************************************************************/
public WrappedTextItem(MenuCanvas v) {
    super(v);
}
/*************************************************************************/
//public methods
/*************************************************************************/
/**
 * 
 * Sets the text to be shown and wraps it into lines.
 * @param textBuffer The text to be shown.
 */
public final void setText(StringBuffer textBuffer) {
    // The width is read during wrapping, so it must be set before this call to take effect.
    wrapText(textBuffer);
}
/*************************************************************************/
/**
 * 
 * <p>
 * Sets another font and wraps the current text again with it.
 * </p>
 * <p>
 *  Calls {@link FormItem#setFontSpec}</p>
 * @param fontSpec A font to count the textheight with.
 */
public final void setFontSpec(BitmapFont fontSpec) {
    super.setFontSpec(fontSpec);
    // Rewrapping the joined lines lets the new glyph widths move the line breaks.
    wrapText(joinLines());
}
/*************************************************************************/
private StringBuffer joinLines() {
    StringBuffer lineBuffer=new StringBuffer();
    int size=lines.size();
    for(int i=0;i<size;i++) {
        lineBuffer.append(lines.elementAt(i));
    }
    return lineBuffer;
}
/*************************************************************************/
private void wrapText(StringBuffer textBuffer) {
    // A null text leaves the current lines unchanged.
    if(textBuffer==null) {
        return;
    }
    int textLength=textBuffer.length();
    char c=0;
    int charWidth=0,i=0,j=0,currWidth;
    boolean breakFlag;
    int lastSeparator=0;
    lines.removeAllElements();
    StringBuffer lineBuffer=new StringBuffer();
    currWidth = width-4;
    while(i<textLength) {
        charWidth=0;
        j=0;
        breakFlag=false;
        lastSeparator=0;
        lineBuffer.delete(0,lineBuffer.length());
        // A char is added while the line is still narrower than the limit, so the last char may
        // overhang before the line is cut back.
        while(charWidth<currWidth) {
            if(i+j>=textLength) {
                lines.addElement(lineBuffer.toString());
                return;
            }
            c=textBuffer.charAt(i+j);
            // A newline ends the line at once; a '\r' right after it stays on the same line and is
            // skipped for the next one.
            if(c=='\n') {
                breakFlag=true;
// line separator
                lastSeparator=i+j+1;
                lineBuffer.append(c);
                if(lastSeparator<textLength) {
                    c=textBuffer.charAt(lastSeparator);
								}
            if(c=='\r') {
        			lastSeparator++;
                lineBuffer.append(c);
			    }
            break;
            }
            // The latest space is the preferred break point, and the space stays at the end of the
            // line.
            if(c==' ') {
                lastSeparator=i+j+1;
                breakFlag=true;
            }
            lineBuffer.append(c);
            charWidth+=getCharWidth(c);
            j++;
        }
        if(breakFlag==false) {
            // With no space or newline, the line is cut two chars short and the next line starts
            // there. Example: limit 50 with 10-pixel chars reads "abcde" from "abcdefgh", keeps
            // "abc" and continues at 'd'.
            lastSeparator=i+j-2;
        }
        try {
        	// Example with a space: "ab cd ef" reads "ab cd", keeps "ab " and continues at 'c'.
        	lineBuffer.delete(lastSeparator-i,lineBuffer.length());
        }  catch(StringIndexOutOfBoundsException e) {
		}
        lines.addElement(lineBuffer.toString());
        // The next line begins right after the break point.
        i=lastSeparator;
}
}
protected final int paint(Graphics g,int y) {
	 int v1  =  y;
     int h1  =  getOwner().getTitleHeight();
     int h2  =  getOwner().getHeight()-getOwner().getFooterHeight();
     int linesCount  =  lines.size();
     int h   =  getFontHeight();
     g.setColor(color);
     for(int i=0;i<linesCount;i++){
		 // v1 moves to the bottom of the line first, so a line is drawn only when its bottom lies
		 // at or below the title, and the loop ends at the first line reaching the footer.
		 v1 += h;
		 if(v1>=h1){
			 if(v1>=h2) break;
			 String line  =	(String)lines.elementAt(i);
			 try{
				 for(int j=0;j<3;j++){
					 // Up to three trailing newline or '\r' chars are dropped before drawing; an
					 // empty line throws inside this loop, and the exception is caught.
					 if(line.charAt(line.length()-1)=='\n' || line.charAt(line.length()-1)=='\r')
						line = line.substring(0,line.length()-1);
				 }
			}catch(StringIndexOutOfBoundsException e){}
			 drawText(g,line, x+2, v1-h);
		 }
	 }
	 // Returns the bottom of the last line reached, which falls short of the full size when
	 // drawing stopped at the footer.
	 return v1;
}
public final int getSize() {
 return lines.size()*getFontHeight();
}
public final int getMinSize() {
    return getSize();
} 
/*************************************************************************/
final protected boolean handleKey(int keyCode) {
    return false;
}
}

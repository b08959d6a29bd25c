/*
 * FormItem that draws one string with its owner's font at the item's x position and reports one
 * font height as its size.
 */
package items;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * <p>
 * A {@link FormItem} which can show a text.
 * 
 */



public class TextItem extends FormItem {
protected String text;
/*************************************************************************/
public TextItem(MenuCanvas v,String text) {
    super(v);
    this.text=text;
}
/*************************************************************************/


int paint(Graphics g,int y){
	drawText(g,text,x,y);
	// The next item's y comes from getSpacing, not from getSize.
	return y+getSpacing();
}
public int getSize(){
	return getFontHeight();
}
public int getMinSize() {
	return getSize();
}
boolean handleKey(int key){
    // Returning false leaves every key to MenuCanvas.
    return false;
}
/*************************************************************************/
}

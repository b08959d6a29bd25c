/*
 * Canvas that lays out a Vector of FormItems in a column between a title band and a footer image.
 * Keys either move a selection (ACTION) or scroll by pixels (SCROLL). What is shown depends on
 * topIndex, the first item painted, and scrollOffset, the pixels of that item pushed up under the
 * title. adjustTopIndex sets both for a selection, applyScroll sets them for a pixel move, and
 * updateScroll computes the limits applyScroll clamps to. Keys pass from keyPressed or keyRepeated
 * to handleKey, which offers them first to the selected item and then to the listener or the
 * movement methods, each of which ends in requestRepaint.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import forms.MainCanvas;

/**
 * <p>
 * This UI component can show a set of FormItems in a vertical column.
 * The component can be used in two modes:
 * <ol>
 * <li> ACTION mode.
 * In this way the component allows the user to move item selection 
 * by the means of "arrow up"/"arrow down".
 * <li> SCROLL mode. In this way the component allows scrolling
 * FormItems up and down by the means of "arrow up"/"arrow down".
 * </ol>
 * Using the setMode method one can switch between the two.
 * When in ACTION mode this component works like those typical 
 * list components of GUI applications.
 * A developer can adjust the font, background, cursor picture, title and footer images.
 * Having the ACTION mode set, the developer can use its own key handling 
 * code and call this component's setSelectedIndex() method when necessary. 
 * Otherwise the developer can use the facilities of the MenuCanvas.<p>
 * The key codes -1 and -4 are reported to a listener.
 * 
 */

public abstract class MenuCanvas extends Canvas {
/*************************************************************************/
// fields' declaration
/*************************************************************************/
public final static int ABOVE		=0;
/**
 * These choose how paintItem marks the focused item: ABOVE draws a solid frame, BELOW a dotted
 * frame, LEFT_TOP a filled box, and LEFT_BOTTOM the cursor image.
 */
public final static int BELOW		=1;
public final static int LEFT_TOP	=2;
public final static int LEFT_BOTTOM	=3;

public final static int ACTION 		=0;
public final static int SCROLL 		=1;

/**
 * Static, so it colours the line under the text title of every MenuCanvas.
 */
public static int separatorColor = 0x000000;

/**
 * Read only while clipMode is set by setFocusedItem.
 */
private FormItem focusedItem;
private int itemGap,alignMode,borderColor;
/**
 * Snapshot taken by saveState before a selection move; it is compared afterwards to decide on a
 * repaint and to tell the previous item it lost focus.
 */
private int lastSelected,lastTop;
/**
 * selectedIndex is -1 while the list is empty; topIndex is the first item painted.
 */
private int topIndex,selectedIndex;
private int titleColor,backgroundColor,textColor;
private int itemX;
private int itemWidth,scrollOffset;
/**
 * pendingScroll holds pixels for applyScroll, which consumes and resets it; maxScroll and
 * visibleCount are limits written by updateScroll and read by applyScroll.
 */
private int pendingScroll,scrollFactor,mode,maxScroll,visibleCount;

protected Image cursorImage,titleImage,footerImage,backgroundImage;
protected boolean keysEnabled;
protected boolean selectionVisible, keysBlocked, painting;
protected boolean clipMode, scrollBarVisible,customFont,handled;
protected Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
protected BitmapFont bitmapFont;
protected String title;
private ProgressBar scrollBar=new ProgressBar(1,0,0,0,0,0);

protected MainCanvas listener;
private Vector itemList=new Vector();	

/**
 * Static buffer shared by every instance; it is created at the size of the first canvas that needs
 * it and reused afterwards.
 */
static Image offscreenImage=null;
/*************************************************************************/
// constructors & finalize
/*************************************************************************/
public MenuCanvas(){
	this(null);
}
public MenuCanvas(String title) {
    super();
    setTitle(title);
    titleImage=backgroundImage=footerImage=null;
    listener=null;
    keysBlocked=customFont=painting=false;
    clipMode=scrollBarVisible=false;
    selectionVisible = keysEnabled = true;
    backgroundColor = 0xffffff; titleColor= 0xd0cfd0;
    alignMode=ABOVE;
    itemGap=4;
    borderColor=textColor=0;
    lastSelected=0;
    lastTop = 0;
    topIndex = 0;
    selectedIndex = -1;
    scrollOffset = 0;
    scrollFactor = 10;
    itemX = 4;
    itemWidth = 120;
    mode = ACTION;
}
/*************************************************************************/
// public methods (public final)
/*************************************************************************/
public final void show(MIDlet midlet) {
    Display.getDisplay(midlet).setCurrent(this);
}
public final int getMode(){
	return mode;
}
/**
 * updateScroll runs first so applyScroll clamps against current limits; switching to ACTION drops
 * any pixel offset, so the top item is painted whole.
 */
public final void setMode(int mode){
    this.mode=mode;
    updateScroll();
    if(this.mode==ACTION) {
        scrollOffset=0;
    } else {
        applyScroll();
    }
}
public final void setScrollOffset(int off){
	scrollOffset=off;
}
public final void setSelectionVisible(boolean b){
	selectionVisible = b;
}

/**
 * While painting is true requestRepaint does nothing, so a batch of changes causes a single
 * repaint at endUpdate.
 */
public final void beginUpdate(){
	painting = true;
}
public final void endUpdate(){
	painting = false;
    // The selected item gets onFocusGained here because changes made during the batch send no
    // focus notices.
    if(mode==ACTION && getSelected()!=null) {
        getSelected().onFocusGained();
    }
    requestRepaint();
}
public final void disableKeys(){
	keysBlocked = true;
}

public final void enableKeys(){
	keysBlocked = false;
}

public final FormItem getSelected() {
    if(selectedIndex<0 || selectedIndex>itemList.size()-1) {
        return null;
    } else {
        return (FormItem)itemList.elementAt(selectedIndex);
    }
}

public final void clearItems() {
    // The selected item hears onFocusLost before removal, since afterwards getSelected returns
    // null.
    if(mode == ACTION  && getSelected() != null){
        getSelected().onFocusLost();
    }
    itemList.removeAllElements();
    selectedIndex   =   -1;
    topIndex   =   0;
}

public final int getItemWidth() {
    return itemWidth;
}
public final int getItemX() {
    return itemX;
}
public final void setItemWidth(int value) {
    this.itemWidth=value;
}
public final void setScrollBarVisible(boolean value) {
    this.scrollBarVisible=value;
}

public final void setItemGap(int value) {
    this.itemGap=value;
}

public final void setBackgroundImage(Image image){
	this.backgroundImage = image;
}
public final void setSelectedIndex(int value) {
    // No range check, focus notice or repaint happens here; only topIndex and scrollOffset move so
    // that the item comes into view.
    selectedIndex   =   value;
    adjustTopIndex();
}
public final void setTopIndex(int value) {
    topIndex=value;
}
public final void setTitle(String s) {
    title=s;
    // Clearing the image lets the text title take effect; a later setTitleImage overrides it
    // again.
    titleImage = null;
}
public final void setTitleImage(Image image){
	titleImage = image;
}

public final void setFont(BitmapFont font) {
    bitmapFont=font;
    // From here on all text, heights and widths come from the bitmap font.
    customFont=true;
}
public final void setBackgroundColor(int color){
	backgroundColor = color;
	backgroundImage = null;
}
public final void setListener(MainCanvas listener){
	this.listener = listener;
}
public final void setFooterImage(Image image){
	footerImage = image;
}
public final void setScrollFactor(int f){
	scrollFactor = f;
}
public final ProgressBar getScrollBar(){
	return scrollBar;
}

public final int getScrollOffsetValue() {
    return scrollOffset;
}

public final int getItemCount() {
    return itemList.size();
}

public final int	getTitleHeight() {
    // A title image's height takes precedence; a non-empty text title uses one font height;
    // otherwise no title space is reserved.
    if(titleImage != null){
		return titleImage.getHeight();
	}
	else if(title != null && title.compareTo("") != 0){
		return getFontHeight();
	}
	else
		return 0;
}
public final int getContentWidth() {
    if(scrollBarVisible) {
        // Leaves one pixel between the content and the scroll bar.
        return getWidth()-scrollBar.width-1;
    } else {
        return getWidth();
    }
}
public final int getContentHeight() {
    return getHeight()-getFooterHeight()-getTitleHeight();
}
public final int getSelectedIndexValue() {
    return selectedIndex;
}
public final int getTopIndexValue() {
    return topIndex;
}
public final FormItem getItem(int index) {
    if(index<getItemCount() && index>=0) {
        return (FormItem)itemList.elementAt(index);
    }
    return null;
}
public final void addItem(FormItem item) {
    // The first item added becomes selected, with no focus notice.
    if(getItemCount()==0) {
        selectedIndex   =   0;
    }
    itemList.addElement(item);
}

protected final int getHeightBefore(int index){
	int	sum = 0;
		for(int i=0;i<index;i++){
		FormItem item = getItem(i);
		// Hidden items add nothing and each visible one adds its spacing plus the gap, so three
		// visible items of spacing 20 with gap 4 before index 3 give 72.
		sum += item.isHidden()?0:item.getSpacing() + itemGap;
		}
	return sum;
}

public final int getFooterHeight() {
    if(footerImage!=null) {
        return footerImage.getHeight();
    } else {
        return 0;
    }
}
/*************************************************************************/
// protected methods (protected final) visible by descendants
/*************************************************************************/
protected final void drawText(Graphics g,String s,int x,int y) {
    if(customFont){
        bitmapFont.drawString(g,x,y,s);
    } else {
        // Colour applies only to the system font; bitmap glyphs keep the colours of their sheet
        // image.
        g.setFont(font);
        g.setColor(textColor);
        g.drawString(s,x,y,Graphics.LEFT|Graphics.TOP);
    }
}
protected final int getFontHeight() {
    if(customFont){
        return bitmapFont.getHeight();
    } else {
        return font.getHeight();
    }
}
protected final int getTextWidth(String s) {
    if(customFont){
        return bitmapFont.getStringWidth(s);
    } else {
        return font.stringWidth(s);
    }
}
protected final void drawFooter(Graphics g) {
    if(footerImage!=null) {
        g.drawImage(footerImage,0,getHeight()-getFooterHeight(),Graphics.LEFT|Graphics.TOP);
    }
}
protected void fillBackground(Graphics g,int x,int y,int w,int h) {
    g.setColor(backgroundColor);
    // The colour fill comes first so any area the background image does not cover is still
    // painted.
    g.fillRect(x,y,w,h);
    if(backgroundImage!=null) {
        g.drawImage(backgroundImage,x,y,Graphics.LEFT|Graphics.TOP);
    }
}
protected void drawTitle(Graphics g){
    if(title==null&&titleImage==null) {
        return;
    }
    if(titleImage!=null) {
        g.drawImage(titleImage,0,0,Graphics.LEFT|Graphics.TOP);
    } else {
        // The text title band is one font height tall, with the text indented by a third of that
        // height and a separator line just below it.
        int w=getWidth(),h=getFontHeight();
        g.setColor(titleColor);
        g.fillRect(0,0,w,h);
        drawText(g,title,h/3,1);
        g.setColor(separatorColor);
        g.drawLine(0,h,w,h);
    }
}
private void saveState() {
    lastSelected = selectedIndex;
    lastTop = topIndex;
}
public final int getLastSelected(){
	return lastSelected;
}
protected final void updateScroll(){
	// Walks back from the last item, subtracting each item's spacing plus gap from the space above
	// the footer until the title is reached; the item where it stops is the lowest top that still
	// fills the screen. Example: height 200, footer 20, title 20, ten items of spacing 30 and gap
	// 4: the space goes 180, 146, 112, 78, 44, 10, giving visibleCount 5 and maxScroll 20-10+2=12.
	// If every item fits, both values end at 0.
	int available = getHeight() - getFooterHeight();
	visibleCount = getItemCount() - 1;
	while(available > getTitleHeight() && visibleCount >= 0){	
		FormItem item = getItem(visibleCount--);
		available -= item.getSpacing() + itemGap;
	}	
	maxScroll = visibleCount<0 ? 0 : getTitleHeight() - available + 2;
	++visibleCount;
	// The limit is moved back over hidden items, because a top never rests just after a hidden
	// item.
	while(visibleCount > 0 && getItem(visibleCount - 1).isHidden())
		--visibleCount;
	// The bar length is the content height's share of the total item height, scaled to the track;
	// a bar longer than the track turns scrollBarVisible off.
	scrollBar.setBarSize(getContentHeight()*scrollBar.height/Math.max(1, getHeightBefore(getItemCount())));
	if(scrollBar.barSize>scrollBar.height)
		scrollBarVisible = false;
	// ACTION counts in item indices and SCROLL in pixels, matching the values drawScrollBar feeds
	// in.
	switch(mode){
		case ACTION	:	scrollBar.setMaxValue(visibleCount);
						break;
		case SCROLL	:	scrollBar.setMaxValue(getHeightBefore(getItemCount())-getContentHeight());
	}
}
private void repaintIfChanged() {
    if(lastSelected!=selectedIndex || lastTop!=topIndex) {
        requestRepaint();
    }
}
/**
 * Counts items from topIndex whose bottom stays above the footer; through aux, hidden items are
 * counted only together with a following visible item that fits.
 */
private int countFittingItems(){
	int available = getHeight() - getFooterHeight();
	int count = 0;
	int aux = 0;
	int y = getTitleHeight() + itemGap - scrollOffset;
	int itemCount = getItemCount();
	for(int i = topIndex; i < itemCount; ++i){
		FormItem item = getItem(i);
		if(item.isHidden()){
			++aux;
			continue;
		}
		y += item.getSize() + itemGap;
		if(y>=available)
			break;
		count += ++aux;
		aux = 0;
	}
	return count;
}
protected void drawFrame(Graphics g,int x,int y,int w,int h) {
    g.setColor(borderColor);
    g.setStrokeStyle(Graphics.SOLID);
    g.drawRect(x,y,w,h);
}
protected final void drawDashedFrame(Graphics g,int x,int y,int w,int h) {
    g.setColor(borderColor);
    g.setStrokeStyle(Graphics.DOTTED);
    g.drawRect(x,y,w,h);
}
protected final void fillFrame(Graphics g,int x,int y,int w,int h) {
    g.setColor(borderColor);
    g.setStrokeStyle(Graphics.SOLID);
    g.fillRect(x,y,w,h);
}
protected final void drawCursor(Graphics g,int x,int y) {
	if(cursorImage!=null) {
	g.drawImage(cursorImage,x,y,Graphics.LEFT|Graphics.TOP);
	}
}
/*************************************************************************/
// private methods
/*************************************************************************/
private int paintItem(Graphics g, FormItem item, int y) {
     // The frame is widened by the gap and shifted left by half of it so it is centred on the
     // item, and it reaches 2 pixels above and below the item's minimum size.
     int w=item.getWidth()+itemGap;
     int x=item.getX()-(itemGap>>1);
     item.setY(y);
     if(item.isFocused() && selectionVisible) {
    	   switch(alignMode) {
    		case ABOVE:
    			drawFrame(g,x,y-2,w,item.getMinSize()+4);
    			break;
    		case BELOW:
    			drawDashedFrame(g,x,y-2,w,item.getMinSize()+4);
    			break;
    		case LEFT_TOP:
    			fillFrame(g,x,y-2,w,item.getMinSize()+5);
    	   }
     }
    int itemY = y;
  	y = item.paint(g,y);
    if(item.isFocused() && selectionVisible && alignMode==LEFT_BOTTOM) {
      this.drawCursor(g,x,itemY-2);
    }
     // Hidden items add no gap, so they take no extra space between their neighbours.
     return (item.isHidden() ? y : y+itemGap);
}

private int paintItems(Graphics g, int initY) {
     int count = getItemCount();
     // Painting starts scrollOffset pixels higher so the top item can sit partly under the title,
     // and it stops after the first item whose bottom reaches the footer.
     int y = initY - scrollOffset;
     for(int i=topIndex;i<count;i++) {
  	   FormItem item = getItem(i);
  	   item.setY(y);
  	   y = paintItem(g,item, y);
  	   if(y >= getHeight()-getFooterHeight())
  			break;
  }
  return y;
}
protected final void paint(Graphics g) {
	// Without platform double buffering, each frame is composed in offscreenImage and copied with
	// one drawImage; if that fails, painting goes straight to the screen.
	if(isDoubleBuffered())
		paintAll(g);
	else{
		try{
            if(offscreenImage==null) {
                offscreenImage=Image.createImage(getWidth(),getHeight());
            }
			paintAll(offscreenImage.getGraphics());
			g.drawImage(offscreenImage,0,0,Graphics.TOP|Graphics.LEFT);
		}catch(Exception e){e.printStackTrace();paintAll(g);}
	}
}
protected final void drawScrollBar(Graphics g){
	 if(this.scrollBarVisible) {
		 	switch(mode){
			 case ACTION	:	scrollBar.setValue(topIndex);
					  			break;
			 case SCROLL	:	scrollBar.setValue(getHeightBefore(topIndex)+scrollOffset);
		 	}
	 		scrollBar.paint(g);
	    }
}
protected	void paintAll(Graphics g){
	if(clipMode){
		// A clipped repaint fills only the focused item's box with background, redraws that item
		// alone and then resets the clip.
		g.setClip(focusedItem.getX(),focusedItem.getY(),focusedItem.getWidth(),focusedItem.getMinSize());
		fillBackground(g,0,0,getWidth(),getHeight());
		paintItem(g,focusedItem,focusedItem.getY());
		g.setClip(0,0,getWidth(),getHeight());
		return;
	}
	g.setClip(0,0,getWidth(),getHeight());
	// Items are painted before the title, footer and scroll bar, so those cover any item scrolled
	// beneath them; painting is cleared at the end to let the next requestRepaint through.
	fillBackground(g,0,0,getWidth(),getHeight());
// paint items
	paintItems(g, getTitleHeight()+itemGap);
// paint title
	this.drawTitle(g);
// paint footer
	this.drawFooter(g);
// paint scroll bar
	this.drawScrollBar(g);
// clear the painting flag
	painting = false;
}
private void adjustTopIndex() {
    int availableHeight,y,i;
    FormItem item;
    // Three cases. When the selection lies below the last fitting item, the loop walks back from
    // it across the screen and makes the item reached the top, pushed up by scrollOffset. Example:
    // height 200, footer 20, title 20, gap 4, items of spacing 30: selecting 9 takes y through
    // 176, 142, 108, 74, 40, 6, giving topIndex 5 and scrollOffset 14. Above topIndex, the
    // selection becomes the top with no offset. Inside the view, the offset is cleared only when
    // the selection is already the top.
    if(selectedIndex>topIndex+countFittingItems()-1) {
        i = selectedIndex+1;
        availableHeight=getHeight()-getFooterHeight()-itemGap;
        y=availableHeight;
        while(y>getTitleHeight()) {
            i--;
            item=getItem(i);
            y-=item.getSpacing()+(item.isHidden() ? 0 : itemGap);
        }
        scrollOffset=getTitleHeight()-y;
        // Hidden items just before the new top are pulled in so they are painted along with it.
        while(i>0 && getItem(i-1).isHidden()) {
            i--;
        }
        topIndex=i;
    }  else if(selectedIndex<topIndex) {
        i = selectedIndex;
        while(i>0 && getItem(i-1).isHidden()) {
            i--;
        }
        topIndex=i;
        scrollOffset=0;
	} else {
		i = selectedIndex;
        while(i>0 && getItem(i-1).isHidden()) {
           i--;
        }
        if(topIndex==i) {
            scrollOffset=0;
        }
    }
}
private void clampSelection(){
	 // Clamps to the range 0 to count-1, then moves focus from the item saved in lastSelected to
	 // the new selection, but only if the index changed.
	 if(selectedIndex<0) {
        selectedIndex=0;
    }
    if(selectedIndex>getItemCount()-1) {
        selectedIndex=getItemCount()-1;
    }
	// return if selection has not been changed
	if(selectedIndex==lastSelected)
			return;
	// the selection has changed, so notify the previous and the new selected item
		getItem(lastSelected).onFocusLost();
		getSelected().onFocusGained();
}
private void moveSelection(int delta){
	// State must be saved before the index moves, because clampSelection and repaintIfChanged
	// compare against it.
	saveState();
	selectedIndex += delta;
	clampSelection();
	adjustTopIndex();
	repaintIfChanged();
}
private void nudgeScroll(int delta){
	// Arrow keys scroll a fixed 13 pixels per press, while pageScroll uses scrollFactor, which is
	// 10 unless changed.
	pendingScroll = delta*13;
	applyScroll();
	requestRepaint();
}
private void pageScroll(int delta){
	pendingScroll = delta*scrollFactor;
	applyScroll();
	requestRepaint();
}

protected final void applyScroll(){
		int itemIndex = topIndex;
		// Upward: the loop steps back from topIndex over earlier items while the distance covered,
		// y, has not yet passed pendingScroll; it ends one item beyond the new top, hence the
		// increment. Example: topIndex 0 with offset 13 and pendingScroll -13 leaves topIndex 0
		// and an offset of -13-(-13)=0.
		if(pendingScroll < 0){
			int y = -scrollOffset;
			while(--itemIndex >= 0){
				if(y >= pendingScroll)
					y -= getItem(itemIndex).getSpacing() + (getItem(itemIndex).isHidden()?0:itemGap);
			    else break;
			}
			++itemIndex;
			while(itemIndex > 0 && getItem(itemIndex-1).isHidden())
				--itemIndex;
			topIndex = itemIndex;
			scrollOffset = pendingScroll-y;
			if(topIndex == 0 && scrollOffset < 0)
					scrollOffset = 0;
			if(topIndex < 0){
				topIndex = 0;
				scrollOffset = 0;
			}
		}else if(getItemCount() > 0){
			// Downward: y adds each item's spacing plus gap from topIndex until it passes
			// pendingScroll or the last item is reached; that item becomes the top, and the part
			// not yet scrolled past gives the offset. Example: topIndex 0, offset 0, gap 4, items
			// of size and spacing 30, pendingScroll 13: y is -4+34=30, so topIndex stays 0 and the
			// offset is 30-(30-13)=13.
			int count = getItemCount();
			int y = -(scrollOffset + itemGap);
			// y also takes the item at which the loop stops
			while((y += getItem(itemIndex).getSpacing() + (getItem(itemIndex).isHidden()?0:itemGap)) <= pendingScroll && itemIndex < count-1)
				itemIndex++;
			while(itemIndex > 0 && getItem(itemIndex - 1).isHidden())
				itemIndex--;
			topIndex = itemIndex;
			scrollOffset = getItem(topIndex).getSize()-(y-pendingScroll);
			 // The result is held within updateScroll's limits, so the last screen ends with the
			 // final item at the footer.
			 if(topIndex == visibleCount && scrollOffset > maxScroll )
						scrollOffset = maxScroll;
			 if(topIndex > visibleCount ){
		        	topIndex = visibleCount;
		        	scrollOffset = maxScroll;
		      }

		}
		// Cleared so that a later setMode call does not repeat this scroll.
		pendingScroll = 0;
}
/*************************************************************************/
// protected methods (public) visible by other objects
/*************************************************************************/
public final void requestRepaint(){
	// Ignored while the canvas is hidden or a repaint is in progress; serviceRepaints makes the
	// paint happen before returning, and paintAll clears painting again.
	if(painting || !isShown())return;
	clipMode = false;
	painting = true;
	repaint();
	serviceRepaints();
}
public final void setFocusedItem(FormItem item){
	// Unlike requestRepaint this does not set painting, and it is dropped while a full repaint is
	// in progress.
	if(painting || !isShown())return;
	focusedItem = item;
	clipMode = true;
	repaint();
	serviceRepaints();
}

/**
 * Passes the key event to handleKey unless the keys are blocked.
 * @param key the event code arrived from the system.
 */
protected final void keyPressed(int key) {
	if(keysBlocked) return;
	handleKey(key);
}

/**
 * Passes the repeated key event to handleKey unless the keys are blocked.
 * @param key the event code arrived from the system.
 */

protected final void keyRepeated(int key) {
	if(keysBlocked)
		return;
	handleKey(key);
}

/**
 * The key is first offered to the selected item in ACTION mode.
 * Otherwise -1 and -4 go to the listener, 2/8 move the selection
 * or scroll, and 4/6 scroll by pages in SCROLL mode.
 */
protected void handleKey(int key){
	// handled is a field, so an overriding handleKey can check after calling this one whether the
	// selected item consumed the key.
	handled = false;
    if(getSelected() != null && keysEnabled && mode == ACTION)
      handled = getSelected().handleKey(key);
    
    if(!handled)
    switch(key){
		// With a listener, -1 goes to handleAction and the method returns; without a listener the
		// key is ignored.
		case -1 : if(listener!=null) {
					listener.handleAction();
					return;
				  }
				  break;
	    case -4 : if(listener!=null) listener.handleBack();
	    		  break;
		// -59 to -62 are handled like the digits 2, 8, 4 and 6, and all four movements are ignored
		// while keysEnabled is false.
		case -59	:
	    case KEY_NUM2 : if(!keysEnabled) break;
		            if(mode==ACTION) moveSelection(-1);
		            else nudgeScroll(-1);
		            break;
		case -60	:
	    case KEY_NUM8 : if(!keysEnabled) break;
		    		if(mode==ACTION) moveSelection(1);
		    		else nudgeScroll(1);
		    		break;
     
		
		case -61   :
	    case KEY_NUM4 : if(!keysEnabled) break;
	    			if(mode == SCROLL) pageScroll(-1);
	    			break;
		case -62   	:
	    case KEY_NUM6 : if(!keysEnabled) break;
	    			if(mode == SCROLL) pageScroll(1);
	                break;
	    
	}
}
}

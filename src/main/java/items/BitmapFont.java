/*
 * Loads per-glyph metrics from a resource and draws strings by clipping a shared glyph sheet image
 * down to one glyph cell at a time. The constructor fills three parallel arrays indexed by glyph
 * number. setGlyphImage must be called after that before measuring or drawing gives any result.
 * getCharAdvance and drawString each map a char to a glyph index with their own arithmetic, and
 * getStringWidth sums the advances from the first.
 */
package items;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * <p> 
 * This class is a MIDP font implementation.
 * </p><p>
 * The glyph metrics are read from a .prs description resource,
 * the glyphs themselves are drawn from an image that has to be
 * set with setGlyphImage before the font can be used.
 * </p>
 */

public final class BitmapFont {
/**
 * Parallel arrays with one entry per glyph: the glyph's source position in the sheet image and its
 * pen advance in pixels.
 */
private int[] glyphX,glyphY,glyphAdvance;
/**
 * Stays false until setGlyphImage is called; until then widths are zero and drawString prints a
 * notice instead of the text.
 */
private boolean loaded=false;
private Image glyphImage	;
private int glyphCount,glyphHeight;


/**
 * 
 * @param prsName The name of the .prs description resource.
 */


public BitmapFont(String prsName) {
        InputStream in;
        try {
			in = getClass().getResourceAsStream(prsName);
			// The resource holds one ignored byte, then the glyph count, the glyph height and
			// three bytes per glyph; read returns 0 to 255, so each of these values fits in one
			// byte.
			in.read();
			glyphCount = in.read();
			glyphHeight = in.read();
			glyphX  =  new int[glyphCount];
	        glyphY  =  new int[glyphCount];
	        glyphAdvance  =  new int[glyphCount];
	        for(int i=0;i<glyphCount;i++){
			 glyphX[i]  =  in.read();
             glyphY[i]  =  in.read();
             // The stored byte is one less than the advance, so a byte of 5 gives a 6-pixel
             // advance.
             glyphAdvance[i]  =  in.read()+1;
			}
			in.close();
		} catch (IOException e) {
			// On a read error the arrays keep whatever was filled so far.
			e.printStackTrace();
		}
}
/*************************************************************************/
public final void setGlyphImage(Image image) {
    glyphImage=image;
    loaded=true;
}
/*************************************************************************/
public final int getCharAdvance(char c) {
    if(loaded==false) {
        return 0;
    }
    int symbol=c;
    // Chars 32 to 126 map onto glyphs 0 to 94, so 'A' (65) becomes glyph 33; chars 1040 to 1103
    // map to 103 to 166, and char 1025 maps to 96.
    if((c>0x1f)&&(symbol<127)) {
        symbol-=32;
    }
    if(   (symbol>1039)  &&  (symbol<1104)){
		symbol-=937;
	}
    if(symbol==1025){
		symbol-=929;//Ё
	}

// Indices 10 and 13 are excluded, so a line feed or carriage return gives zero width, as does any
// index outside the table.
if(   (symbol  >=  0  )  &&  (symbol  <  glyphCount)  &&  (symbol!=13)&&  (symbol!=10)  ) {
    return glyphAdvance[symbol];
} else {
    return 0;
}
}
/*************************************************************************/
public final int getStringWidth(String s) {
    // The width is the plain sum of the advances, so it is zero while the font is unloaded.
    int v=0;
    for(int i=0;i<s.length();i++) {
        v+=getCharAdvance(s.charAt(i));
    }
    return v;
}
/*************************************************************************/
public final int getHeight() {
    return glyphHeight;
}
/*************************************************************************/
public final void drawString(Graphics g,int x,int y,String s){
			if(!loaded) {
			    g.drawString("Error: Font is not fully loaded!",0,0,0);
			    return;
			}
			// The caller's clip is saved because each glyph narrows it to its own cell, and it is
			// restored after the loop; glyphs are trimmed only against its left and right edges.
			int prevClipX=g.getClipX(),prevClipY=g.getClipY();
			int prevClipW=g.getClipWidth(),prevClipH=g.getClipHeight();
			int stringX  =  x;
			int stringY  =  y;
			for(int i=0;i<s.length();i++) {
			    // Works on the code minus one: 'A' (65) gives 64, then the 31..126 shift makes it
			    // 33; char 1040 gives 1039, then 191 after the -848 step and 103 after the -88
			    // step.
			    int sym  =  (s.charAt(i))-1;
			    if(sym+1==13 || sym+1==10) {
			        continue;
			    }
			    if(sym==1024){
			    	sym = 167;
			    }else if(sym==1104){
                    sym = 183;
			    }
				if(  (sym>1024)  ){
					 sym = sym-848;
				}
			    if((sym>0x1e) && (sym<127)) {
			       sym-=31;
			    }
				if(  (sym>166)  &&  (sym<172)){
                  sym = sym-70;
				}
				if( (sym==183)){
					sym = sym-82;
				}
				if(  (sym>190)){
					sym = sym-88;
				}
			    // Index 0, which a space maps to, draws nothing but still moves the pen by its
			    // advance; indices outside the table are skipped without moving the pen.
			    if(  (sym>=0)  &&  (sym<glyphCount)  ){
			            int a  =  glyphAdvance[sym];
			            if(sym>0) {
			                int gX  =  glyphX[sym];
			                int gY  =  glyphY[sym];
							// delta is taken before any left-edge trimming, so the sheet stays
							// positioned for the full glyph and only the visible part shows once
							// the cell is narrowed.
							int delta = stringX-gX;
			                if(stringX<prevClipX) {
			                        // A glyph lying entirely left of the clip is skipped but still
			                        // advances the pen; a glyph straddling the edge has its cell
			                        // cut down to the part inside.
			                        if(stringX+a<=prevClipX) {
			                            stringX+=a;
			                            continue;
			                        }
			                        a-=prevClipX-stringX;
			                        stringX=prevClipX;
			                    }
			                    if(stringX+a>prevClipX+prevClipW) {
									// The first glyph that starts at or beyond the right clip edge
									// ends the loop, since every later glyph lies further right.
									if(stringX>=prevClipX+prevClipW) {
			                            break;
			                        }
			                        a=prevClipX+prevClipW-stringX;
			                    }
			                    g.setClip(stringX,stringY,a,glyphHeight);
			    				// The whole sheet is drawn shifted so that the glyph at (gX, gY)
			    				// lands at the pen position; the clip set just before hides every
			    				// other glyph.
			    				g.drawImage(glyphImage,delta,stringY-gY,Graphics.LEFT|Graphics.TOP);
							}
			                stringX+=a;
			            }
			    }

		g.setClip(prevClipX,prevClipY,prevClipW,prevClipH);

}
}

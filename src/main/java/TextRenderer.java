/*
 * Draws upper-cased text from two bitmap font sheets into GameCanvas.buffer. Type 2 uses the
 * medium sheet; every other type uses the large one. Each character maps to a cell index in a grid
 * ten cells wide. Each glyph is shown through a clip rectangle the size of one cell. width and
 * draw share the same advance widths, so measured text matches drawn text. The sheets load once,
 * and load failures are ignored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer{

	// variables
	public static Image mediumFont;
	/**
	 * Cells are mediumCharWidth by textHeight on the medium sheet and largeCharWidth by lineHeight
	 * on the large one.
	 */
	public static Image largeFont;
	public static int mediumCharWidth = 11;
	public static int textHeight = 11;
	public static int largeCharWidth = 11;
	public static int lineHeight = 14;
	
	// static constructor
	static{
		try{
			mediumFont = Image.createImage("/MediumChars.i");
			largeFont = Image.createImage("/LargeChars.i");			
		}
		catch(Exception e){
		}
	}
	// constructor
	public TextRenderer(){
	}
	// measure text width
	public static int width(String text,int type){
		// Upper-cased first, so the width tables only need capital letters. This matches draw.
		text = text.toUpperCase();
		int length = text.length();
		int width = 0;
		for(int n=0;n<length;n++){
			width += charWidth(text.charAt(n),type);
		}
		return width;
	}
	// draw text (align: 0 left, 1 center, otherwise right)
	public static void draw(String text,int x,int y,int type,int align){
		// initialize
		if(align == 2){
			// Only align 2 gets this one-pixel shift; other values above 1 right-align without it.
			x--;
		}
		int penX = x;
		int startX;
		int index;
		int currW;
		int row;
		text = text.toUpperCase();
		int length = text.length();

		// x moves to the end of the text
		for(int n=0;n<length;n++){
			// After this loop, x - penX equals width(text, type).
			x += charWidth(text.charAt(n),type);
		}
		if(align == 0){
			startX = penX;
		}
		else if(align == 1){
			// Example: a 30-pixel text at x=100 gives startX = 100 - 15 = 85.
			startX = penX - (x - penX)/2;
		}
		else{
			startX = penX - (x - penX);
		}
		penX = startX;
		for(int n=0;n<length;n++){
			index = charIndex(text.charAt(n));
			currW =  charWidth(text.charAt(n),type);
			// Ten cells per row: index 37 is row 3, column 7. The sheet is shifted so that cell
			// lands at penX,y, and anchor 20 is TOP|LEFT.
			row = index/10;
		
			// Glyphs starting at or beyond the 240x320 screen are skipped, but penX still advances.
			if((penX < 240)&&(y < 320)){
				if(type==2){
					GameCanvas.buffer.setClip(penX,y,mediumCharWidth,textHeight);					
					GameCanvas.buffer.drawImage(mediumFont,penX-(index-10*row)*mediumCharWidth,y-row*textHeight,20);
				}
				else{
					GameCanvas.buffer.setClip(penX,y,largeCharWidth,lineHeight);
					GameCanvas.buffer.drawImage(largeFont,penX-(index-10*row)*largeCharWidth,y-row*lineHeight,20);
				}
			}
			penX += currW;
		}
		//reset clip area
		GameCanvas.buffer.setClip(0,0,240,320);
	}

	/**
	 * Gives the advance width in pixels. Any character not in a list gets 9, and only upper-cased
	 * text reaches here.
	 */
	private static int charWidth(char c,int type){
		int width = 0;
		if(type==2){
			if("I1:.'!,".indexOf(c) != -1){
				width+=4;
			}
			else if("()/".indexOf(c) != -1){
				width+=5;
			}
			else if("-".indexOf(c) != -1){
				width+=6;
			}
			else if("Y".indexOf(c) != -1){
				width+=7;
			}
			else if("J4?".indexOf(c) != -1){
				width+=8;
			}
			else if("GMQ".indexOf(c) != -1){
				width+=10;
			}
			else if("W".indexOf(c) != -1){
				width+=11;
			}
			else width+=9;
		}
		else{
			if(".".indexOf(c) != -1){
				width+=4;
			}
			else if(":()',".indexOf(c) != -1){
				width+=5;
			}
			else if("I1!".indexOf(c) != -1){
				width+=6;
			}
			else if("JL2-".indexOf(c) != -1){
				width+=7;
			}
			else if("PRSTUYZ58/?".indexOf(c) != -1 ){
				width+=8;
			}
			else if("CGOQW$#".indexOf(c) != -1){
				width+=10;
			}
			else if("M@".indexOf(c) != -1){
				width+=11;
			}
			else width+=9;
		}
		return width;
	}

	/**
	 * Letters in either case give 0 to 25, '1' to '9' give 26 to 34, and the listed symbols start
	 * at 35 ('0'), with space at 50. Any other character gives 34, the same cell as '9'.
	 */
	private static int charIndex(char c){
		int index = 0;
		if(c >= 'A' && c <= 'Z'){
			index = c - 'A';
		}
		else if(c >= 'a' && c <= 'z'){
			index = c - 'a';
		}
		else if(c >= '1' && c <= '9'){
			index = c - '1' + 26;
		}
		else{
			String temp = "0:-()./$'@!,?*# ";
			index = temp.indexOf(c) + 35;
		}
		return index;
	}
}

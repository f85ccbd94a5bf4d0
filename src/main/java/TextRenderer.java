import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from two bitmap fonts laid out 10 glyphs per row. Type 2 uses the medium font and any
 * other type the large font.
 */
public final class TextRenderer{

	// variables
	public static Image mediumFont;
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
	public static int width(String name,int type){
		// Upper-cased first, so the width tables only need capital letters. This matches draw.
		name = name.toUpperCase();
		int length = name.length();
		int batch = 0;
		for(int n=0;n<length;n++){
			batch += charWidth(name.charAt(n),type);
		}
		return batch;
	}
	// draw text (align: 0 left, 1 center, otherwise right)
	public static void draw(String name,int x,int y,int type,int align){
		// initialize
		if(align == 2){
			// Right alignment starts one pixel further left.
			x--;
		}
		int x2 = x;
		int int1;
		int int3;
		int currW;
		int int5;
		name = name.toUpperCase();
		int data = name.length();

		// get data[] width
		for(int n=0;n<data;n++){
			x += charWidth(name.charAt(n),type);
		}
		if(align == 0){
			int1 = x2;
		}
		else if(align == 1){
			// Centering shifts left by half the total width. For example, a width of 30 at x=100
			// starts at 85.
			int1 = x2 - (x - x2)/2;
		}
		else{
			int1 = x2 - (x - x2);
		}
		x2 = int1;
		for(int n=0;n<data;n++){
			int3 = charIndex(name.charAt(n));
			currW =  charWidth(name.charAt(n),type);
			// For example, 'M' has index 12, so row 1 and column 2. The sheet is shifted by 22 and
			// 11 pixels so the clip shows only that glyph.
			int5 = int3/10;
		
			// Glyphs starting at or beyond the 240x320 screen are skipped, but x still advances.
			if((x2 < 240)&&(y < 320)){
				if(type==2){
					GameCanvas.buffer.setClip(x2,y,mediumCharWidth,textHeight);					
					GameCanvas.buffer.drawImage(mediumFont,x2-(int3-10*int5)*mediumCharWidth,y-int5*textHeight,20);
				}
				else{
					GameCanvas.buffer.setClip(x2,y,largeCharWidth,lineHeight);
					GameCanvas.buffer.drawImage(largeFont,x2-(int3-10*int5)*largeCharWidth,y-int5*lineHeight,20);
				}
			}
			x2 += currW;
		}
		//reset clip area
		GameCanvas.buffer.setClip(0,0,240,320);
	}

	private static int charWidth(char name,int type){
		int x2 = 0;
		if(type==2){
			if("I1:.'!,".indexOf(name) != -1){
				x2+=4;
			}
			else if("()/".indexOf(name) != -1){
				x2+=5;
			}
			else if("-".indexOf(name) != -1){
				x2+=6;
			}
			else if("Y".indexOf(name) != -1){
				x2+=7;
			}
			else if("J4?".indexOf(name) != -1){
				x2+=8;
			}
			else if("GMQ".indexOf(name) != -1){
				x2+=10;
			}
			else if("W".indexOf(name) != -1){
				x2+=11;
			}
			else x2+=9;
		}
		else{
			if(".".indexOf(name) != -1){
				x2+=4;
			}
			else if(":()',".indexOf(name) != -1){
				x2+=5;
			}
			else if("I1!".indexOf(name) != -1){
				x2+=6;
			}
			else if("JL2-".indexOf(name) != -1){
				x2+=7;
			}
			else if("PRSTUYZ58/?".indexOf(name) != -1 ){
				x2+=8;
			}
			else if("CGOQW$#".indexOf(name) != -1){
				x2+=10;
			}
			else if("M@".indexOf(name) != -1){
				x2+=11;
			}
			else x2+=9;
		}
		return x2;
	}

	private static int charIndex(char name){
		int batch = 0;
		if(name >= 'A' && name <= 'Z'){
			batch = name - 'A';
		}
		else if(name >= 'a' && name <= 'z'){
			batch = name - 'a';
		}
		else if(name >= '1' && name <= '9'){
			batch = name - '1' + 26;
		}
		else{
			// '0' maps to 35. A character not in the list gets 34, the same index as '9'.
			String temp = "0:-()./$'@!,?*# ";
			batch = temp.indexOf(name) + 35;
		}
		return batch;
	}
}

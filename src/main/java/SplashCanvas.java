/*
 * Plays a roughly two-second startup animation and then hands control to the engine. run, on its
 * own thread, changes frame, logoX, slideOffset and progressWidth, and after each change it forces
 * paint to draw them. The logo slides in from the right, a white block then sweeps across it, and
 * from frame 40 a rounded progress bar fills in 20-pixel steps before engine.changeScreen(10).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable{

 	// variables
	public Thread thread;
	public MainMidlet midlet;
	public Image logoImage;
	public Image thinkImage;
	public int frame = 0;
	/**
	 * Added to the centre x of 120, so the logo starts at x=360, off screen. It drops 30 per frame
	 * and reaches 0 after 8 frames.
	 */
	public int logoX = 240;
	/**
	 * Grows 7 per frame once logoX is 0: over the remaining 32 frames it reaches 224.
	 */
	public int slideOffset = 0;
	public int progressWidth = 0;
	
	// constructor
	public SplashCanvas(MainMidlet parent){
		midlet = parent;
		try{
			logoImage = Image.createImage("/CompanyLogo.i");
			thinkImage = Image.createImage("/think.i");
		}
		catch(Exception e){
			System.out.println("logo image not found\n" + e);
		}
		setFullScreenMode(true);
	}
	private void advanceProgress(){
		// Capped at 100, so five calls fill the 100-pixel track drawn in paint.
		if(progressWidth < 100){progressWidth+=20;}
		repaint();
		// Blocks until paint finishes, so each step is shown before the next one.
		serviceRepaints();
	}
	// paint screen
	public final void paint(Graphics graphics){
		graphics.setColor(255,255,255);
		graphics.fillRect(0,0,240,320);


		graphics.drawImage(logoImage,120+logoX,160,Graphics.VCENTER|Graphics.HCENTER);
		// The colour is still white, so this block hides part of the logo and moves right as
		// slideOffset grows.
		graphics.fillRect(120+logoX-15+slideOffset,160,58,17);
		if(frame < 20){graphics.fillRect((240-logoImage.getWidth()+1)/2+logoX,160+18,logoImage.getWidth(),6);}
		if(frame > 22){
			graphics.drawImage(thinkImage,120-15,160-5,Graphics.BOTTOM|Graphics.LEFT);
		}
		if(frame >= 40){
			graphics.setColor(176,23,47);
			// A start of 90 with a sweep of 180 draws the left half-circle end. The -180 on the
			// next line draws the right end.
			graphics.fillArc((getWidth()-104)/2-4,getHeight()-15,8,9,90,180);
			graphics.fillArc((getWidth()+104)/2-4,getHeight()-15,8,9,90,-180);
			graphics.fillRect((getWidth()-104)/2,getHeight()-15,104,9);

			graphics.setColor(255,255,255);
			graphics.fillArc((getWidth()-102)/2-3,getHeight()-14,6,7,90,180);
			graphics.fillArc((getWidth()+102)/2-3,getHeight()-14,6,7,90,-180);
			graphics.fillRect((getWidth()-102)/2,getHeight()-14,102,7);

			graphics.setColor(241,83,107);
			graphics.fillRect((getWidth()-100)/2,getHeight()-13,progressWidth,5);

			graphics.setColor(255,143,160);
			graphics.fillRect((getWidth()-100)/2,getHeight()-10,progressWidth,2);
	  	}
	}
	// run thread
	public final void run(){
		// 40 frames with 50 ms sleeps each, about two seconds plus paint time.
		while(frame < 40){
			repaint();
			serviceRepaints();
			frame++;
			if(logoX > 0){
				logoX-=30;
			}
			else{
				slideOffset += 7;
			}
			try{
				Thread.sleep(50);
			}
			catch(Exception e){
			}
		}
		repaint();
		serviceRepaints();
		advanceProgress();advanceProgress();
		try{
			Thread.sleep(50);
		}
		catch(Exception e){
		}
		advanceProgress();advanceProgress();advanceProgress();
		// The bar is full at this point; the splash thread ends after this call.
		midlet.engine.changeScreen(10);
		System.gc();
	}
}

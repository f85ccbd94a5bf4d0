/*
 * Starts the program: one GameCanvas serves as engine, menu canvas and game canvas, and its text
 * lines supply the labels for two commands and a two-field input form. The first startApp runs the
 * splash screen on its own thread. On the form, OK stores both fields and, if the first is not
 * blank, calls engine.changeScreen(81) and shows the engine; Back only shows the engine again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet
	implements CommandListener{
	public boolean started = true;
	public Display display;
	public GameCanvas engine;
	public GameCanvas menuCanvas;
	public GameCanvas gameCanvas;
	public SplashCanvas splash;
	public String inputText = "";
	public String secondInputText = "";
	public TextField inputField;
	public TextField secondInputField;
	public Command backCommand;
	public Command okCommand;
	public Form form;
	
	// constructor
	public MainMidlet(){
		engine = new GameCanvas(this);
		// All three fields point to the same canvas object.
		menuCanvas = gameCanvas = engine;
		// Must run before the commands and form below, which read entries 1, 6 and 21 to 23; a
		// shorter array makes this constructor throw.
		engine.strings = engine.readLines("/myText.txt");
		//(String text, int command_type, int priority)
		backCommand = new Command(engine.strings[1], Command.BACK, 1);
		// commandAction tells the commands apart by reference, so the HELP type does not change
		// how OK is handled.
		okCommand = new Command(engine.strings[6], Command.HELP, 1);
		// the ranking entry: the player's id and a name that may be empty
		inputField = new TextField(engine.strings[22], "", 32, TextField.ANY);
		secondInputField = new TextField(engine.strings[23], "", 32, TextField.ANY);
		form = new Form(engine.strings[21]);
		form.append(inputField);
		form.append(secondInputField);
		form.addCommand(okCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);
		display = Display.getDisplay(this);
		splash = new SplashCanvas(this);
	}
	
	/*****************************
	 * MIDlet호출시 사용되는 메소드 *
	*****************************/
	public void startApp()throws MIDletStateChangeException{
		// startApp can be called again after a pause; the flag keeps a second splash thread from
		// starting.
		if(started){
			started = false;
			splash.thread = new Thread(splash);
			splash.thread.start();
			display.setCurrent(splash);
		}
	}
	// pause
	public void pauseApp(){}

	// destroyApp
	public void destroyApp(boolean unconditional){
		try{
			// Any exception here is swallowed, so destroyApp still reaches the gc call.
			engine.timer.cancel();
		}
		catch(Exception e){
		}
		System.gc();
	}

	// commandAction
	public void commandAction(Command comm, Displayable d){
		if(comm==okCommand){
		//입력 된 텍스트 필드의 값을 가져온다.
			inputText = inputField.getString();
			secondInputText = secondInputField.getString();
			//아무 것도 입력되지 않았으면 그냥 리 턴
			if(inputText.trim().equals("")){
				return;
			}
			engine.changeScreen(81);
			display.setCurrent(engine);
		}
		else if(comm==backCommand){
			display.setCurrent(engine);
		}
	}
}

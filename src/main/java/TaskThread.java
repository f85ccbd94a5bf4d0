/**
 * Runs one background job picked by mode, then always calls engine.loadScreen(mode). Mode 90 only
 * waits one second. Mode 80 requests ranking data and switches to mode 50. Mode 81 sends the
 * midlet's two input texts. Both network modes set enteringEmail and noticeText from the reply's
 * status and message, or use strings[40] if any exception is thrown.
 */
public final class TaskThread extends Thread
{
	public int mode;

	private final GameCanvas engine;
	// constructor
	public TaskThread(GameCanvas engine,int mode){
		this.engine = engine;
		this.mode = mode;
	}
	public final void run(){
		try{
			if(mode == 90) Thread.sleep(1000);
			// request data
			else if(mode == 80){
				try{
					engine.rankingReply = engine.saveData.requestData(engine.saveData.params[1],5);
					// Entry [0][0] holds the status text and [0][1] holds the message.
					if(engine.rankingReply[0][0].equals("true")){
						engine.enteringEmail = false;
						// update record
						engine.saveData.updateRecord(
							engine.saveData.params[1],
							engine.rankingReply,
							engine.savedLevels,
							engine.day,
							engine.money,
							engine.difficulty
						);
					}
					else{
						//show error!
						engine.enteringEmail = true;
						engine.noticeText = engine.rankingReply[0][1];
					}
				}
				catch(Exception e){
					engine.enteringEmail = true;
					engine.noticeText = engine.strings[40];
				}
				// Reached after success, refusal or exception, so mode 80 always ends in
				// loadScreen(50).
				mode = 50;
			}
			// send the entered text
			else if(mode == 81){
				try{
					String[][] text = engine.saveData.sendInput(engine.midlet.inputText,engine.midlet.secondInputText);
					engine.enteringEmail = true;
					if(text[0][0].equals("true")){engine.enteringEmail = false;}
					engine.noticeText = text[0][1];
				}
				catch(Exception e){
					engine.enteringEmail = true;
					engine.noticeText = engine.strings[40];
				}
			}
		}
		catch(Exception e){}
		// Runs even when the sleep or a job throws.
		engine.loadScreen(mode);
	}
}

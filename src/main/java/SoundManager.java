import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the six sounds through MMAPI players: 0 title tune, 1 day music, 2 happy ending and stars,
 * 3 game over and sad ending, 4 menu select, 5 task done. Nothing here throws out to the caller.
 */
public final class SoundManager{

	// variables
	public boolean enabled;
	public Player[] players = new Player[6];
	public static final String[] files = {
		"/title.mid", "/day.mid", "/happy.mid", "/sad.mid", "/select.mid", "/done.mid"
	};

	// level goes to the player's VolumeControl, loopCount (-1 repeats forever) to setLoopCount
	public void play(int id,int level,int loopCount){
		// Any failure, including an id outside 0 to 5 or a missing file, just leaves the sound
		// silent.
		try{
			// Each player is made on its first play and reused by later calls.
			if(players[id] == null){
				InputStream in = getClass().getResourceAsStream(files[id]);
				players[id] = Manager.createPlayer(in,"audio/midi");
				players[id].realize();
				players[id].prefetch();
			}
			VolumeControl control = (VolumeControl)players[id].getControl("VolumeControl");
			if(control != null){
				control.setLevel(level);
			}
			players[id].setLoopCount(loopCount);
			// Rewinding makes every call start the sound from the beginning.
			players[id].setMediaTime(0);
			players[id].start();
		}
		catch(Exception e){
		}
	}

	public void stop(int id){
		try{
			if(players[id] != null){
				players[id].stop();
			}
		}
		catch(Exception e){
		}
	}
}

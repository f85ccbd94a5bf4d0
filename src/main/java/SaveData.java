import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * The save, one record in the record store, and the calls to the ranking server. The server
 * answers in lines of '|'-separated fields; the first line is "true|message" or "false|message".
 */
public final class SaveData{

	// variables
	public int day;
	public int money;
	public int difficulty;
	// the last endless score, kept as stats[0]
	public int score;
	public int[] savedLevels = new int[6];
	// [0] the last endless score, [1] the best endless score
	public int[] stats = new int[2];
	// the last ranking reply kept
	public String[][] rankingReply = new String[0][];
	// [0] the ranking server's address from the JAD, [1] the player's id once known
	public String[] params = new String[2];

	// constructor: loads the stored record, or starts a fresh save
	public SaveData(MainMidlet midlet){
		params[0] = midlet.getAppProperty("ranking-url");
		try{
			// The save is a single record; the first record added to a store gets id 1, and both
			// reading and writing use that id.
			RecordStore store = RecordStore.openRecordStore("save",true);
			if(store.getNumRecords() > 0){
				// Fields are read in exactly the order updateRecord writes them, so adding or
				// moving a field changes the record layout and older saves no longer read back.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				day = in.readInt();
				money = in.readInt();
				difficulty = in.readInt();
				for(int n=0;n<6;n++){
					savedLevels[n] = in.readInt();
				}
				stats[0] = in.readInt();
				stats[1] = in.readInt();
				score = stats[0];
				if(in.readBoolean()){
					params[1] = in.readUTF();
				}
				// The reply is stored as a row count, then each row's field count followed by its
				// fields.
				rankingReply = new String[in.readInt()][];
				for(int n=0;n<rankingReply.length;n++){
					rankingReply[n] = new String[in.readInt()];
					for(int m=0;m<rankingReply[n].length;m++){
						rankingReply[n][m] = in.readUTF();
					}
				}
			}
			store.closeRecordStore();
		}
		catch(Exception e){
			// When reading fails part way, the fields read so far keep their values and the rest
			// stay at their defaults.
			System.out.println("save not read\n" + e);
		}
	}

	// stats[0] takes the score field; stats[1] keeps the larger of itself and score
	public void saveProgress(int score,String[][] texts,int[] levels,int day,int money,int difficulty){
		stats[0] = this.score;
		if(score > stats[1]){
			stats[1] = score;
		}
		updateRecord(params[1],texts,levels,day,money,difficulty);
	}

	public void updateRecord(String id,String[][] rows,int[] levels,int day,int money,int difficulty){
		params[1] = id;
		// A null rows keeps the previous reply.
		if(rows != null){
			rankingReply = rows;
		}
		// The caller's array itself is kept, not a copy, and it must hold at least six entries.
		savedLevels = levels;
		this.day = day;
		this.money = money;
		this.difficulty = difficulty;
		try{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(day);
			out.writeInt(money);
			out.writeInt(difficulty);
			for(int n=0;n<6;n++){
				out.writeInt(levels[n]);
			}
			out.writeInt(stats[0]);
			out.writeInt(stats[1]);
			// A flag marks whether an id follows, so a null id reads back as null.
			out.writeBoolean(id != null);
			if(id != null){
				// writeUTF fails on more than 65535 encoded bytes; any failure here leaves the
				// fields above updated but the stored record unchanged.
				out.writeUTF(id);
			}
			out.writeInt(rankingReply.length);
			for(int n=0;n<rankingReply.length;n++){
				out.writeInt(rankingReply[n].length);
				for(int m=0;m<rankingReply[n].length;m++){
					out.writeUTF(rankingReply[n][m]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save",true);
			if(store.getNumRecords() > 0){
				store.setRecord(1,data,0,data.length);
			}
			else{
				store.addRecord(data,0,data.length);
			}
			store.closeRecordStore();
		}
		catch(Exception e){
			System.out.println("save not written\n" + e);
		}
	}

	// asks for the rank of id and up to count lines "name|score" of the top list
	public String[][] requestData(String id,int count) throws Exception{
		return ask("/top?id=" + escape(id) + "&count=" + count);
	}

	// sends the player's id, a name (may be empty) and the best score
	public String[][] sendInput(String first,String second) throws Exception{
		String[][] reply = ask("/submit?id=" + escape(first) + "&name=" + escape(second) + "&score=" + stats[1]);
		// An empty reply throws here. The id is stored only when the first field is "true".
		if(reply[0][0].equals("true")){
			updateRecord(first,null,savedLevels,day,money,difficulty);
		}
		return reply;
	}

	// one GET to the server; the reply split into lines and fields
	private String[][] ask(String query) throws Exception{
		HttpConnection connection = (HttpConnection)Connector.open(params[0] + query);
		try{
			// Any status but 200 is thrown to the caller; the finally block still closes the
			// connection.
			if(connection.getResponseCode() != HttpConnection.HTTP_OK){
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while((b = in.read()) != -1){
				bytes.write(b);
			}
			in.close();
			Vector lines = new Vector();
			// Only '\n' ends a line and empty lines are dropped, so "true|Rank 1\n\nAnn|0" gives
			// {{"true","Rank 1"},{"Ann","0"}}; a '\r' before a '\n' stays in the last field.
			String text = new String(bytes.toByteArray(),"UTF-8");
			int start = 0;
			while(start < text.length()){
				int end = text.indexOf('\n',start);
				if(end == -1){
					end = text.length();
				}
				if(end > start){
					lines.addElement(fields(text.substring(start,end)));
				}
				start = end + 1;
			}
			String[][] rows = new String[lines.size()][];
			lines.copyInto(rows);
			return rows;
		}
		finally{
			connection.close();
		}
	}

	private static String[] fields(String line){
		Vector parts = new Vector();
		int start = 0;
		int end;
		// Every '|' starts a new field, so "a||b" gives {"a","","b"}, and a line with no '|' gives
		// one field.
		while((end = line.indexOf('|',start)) != -1){
			parts.addElement(line.substring(start,end));
			start = end + 1;
		}
		parts.addElement(line.substring(start));
		String[] row = new String[parts.size()];
		parts.copyInto(row);
		return row;
	}

	// percent-escapes every byte of the UTF-8 text but letters and digits
	private static String escape(String text) throws Exception{
		// A null id or name is sent as an empty parameter.
		if(text == null){
			return "";
		}
		byte[] data = text.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer();
		for(int n=0;n<data.length;n++){
			int c = data[n] & 0xff;
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')){
				sb.append((char)c);
			}
			else{
				// Each other byte becomes '%' and two upper-case hex digits, so "p 1" gives
				// "p%201" and "é" gives "%C3%A9".
				sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return sb.toString();
	}
}

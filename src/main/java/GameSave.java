/*
 * Keeps one profile's progress, five high scores and text fields in a record store named by the
 * profile name plus "GhostStory". The constructor reads the first record into the fields, and if
 * any step throws, it writes a fresh record built from the current field values instead. save()
 * copies its arguments into the fields and overwrites record 1. Both paths must keep one byte
 * order: version byte, 25 level ints, level, lives, name, five score and name pairs, player name,
 * short score, savedAt, detail, extra.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Saves and loads game information.
 */

public final class GameSave
{
	public String profileName = "";
	public String savedAt = "";
	public String name = "";
	public String detail = "";
	public String extra = "";
	public String playerName = "player";

	public String[] highScoreNames = new String[] {"AAAAA", "BBBBB", "CCCCC", "DDDDD", "EEEEE"};
	public int[] highScores = new int[] {500, 400, 300, 200, 100};
	/**
	 * Each of the 25 entries is read and written as a 4-byte int, so the loops in both methods
	 * must keep the bound 25.
	 */
	public int[] levelScores = new int[25];
	
	public int level = 0;
	public int lives = 3;
	public short score;

	/**
	 * Stored as one byte: writeByte keeps the low 8 bits and readByte sign-extends, so 200 is read
	 * back as -56.
	 */
	public int saveVersion = 0;

	/**
	 * Loads the game save stored under profileName, creating it if it
	 * does not exist yet.  A non-empty detail is used as the description
	 * of a newly created save.
	 */

	public GameSave(String profileName, String detail)
	{
		this.profileName = profileName;
	
		// Only a non-empty detail replaces the default; a loaded save then overwrites it at the
		// read of detail, so the argument matters only when a new record is created.
		if (!detail.equals(""))
		{
			this.detail = detail;
		}

		// check if a record of this name exists by trying to open
		// a record store.

		RecordStore recordStore = null;

		try
		{
			// Passing true creates the store if it is absent, leaving it empty.
			recordStore = RecordStore.openRecordStore(this.profileName + "GhostStory", true);
			RecordEnumeration enumRecords = recordStore.enumerateRecords(null, null, true);
			// On an empty store nextRecordId throws, which sends control to the catch block that
			// creates the save.
			byte[] recordData = recordStore.getRecord(enumRecords.nextRecordId());

			ByteArrayInputStream bais = new ByteArrayInputStream(recordData);
			DataInputStream dis = new DataInputStream(bais);

			// read in save
			this.saveVersion = dis.readByte();

			for (int i = 0; i < 25; ++i)
			{
				this.levelScores[i] = dis.readInt();
			}

			this.level = dis.readInt();
			this.lives = dis.readInt();
			this.name = dis.readUTF();

			for (int i = 0; i < 5; ++i)
			{
				this.highScores[i] = dis.readInt();
				this.highScoreNames[i] = dis.readUTF();
			}

			this.playerName = dis.readUTF();
			this.score = dis.readShort();
			this.savedAt = dis.readUTF();
			this.detail = dis.readUTF();
			this.extra = dis.readUTF();
			recordStore.closeRecordStore();
		}
		catch (Exception e)
		{
			// could not find the save file, so make one
		
			try
			{
				// Fields read before a failure keep their loaded values and are written back as
				// they are.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
			
				dos.writeByte(this.saveVersion);
				
				for (int i = 0; i < 25; ++i)
				{
					dos.writeInt(this.levelScores[i]);
				}

				dos.writeInt(this.level);
				dos.writeInt(this.lives);
				dos.writeUTF(this.name);

				for (int i = 0; i < 5; ++i)
				{
					dos.writeInt(this.highScores[i]);
					dos.writeUTF(this.highScoreNames[i]);
				}

				dos.writeUTF(this.playerName);
				// A new save always starts with score 0, whatever the score field holds.
				dos.writeShort(0);
				// The creation time in milliseconds as a decimal string; save() writes savedAt
				// unchanged, so it stays the creation time.
				this.savedAt = (new Date()).getTime() + "";
				dos.writeUTF(savedAt);
				dos.writeUTF(this.detail);
				dos.writeUTF(this.extra);
				dos.flush();
				dos.close();

				byte[] newRecordData = baos.toByteArray();

				// In a newly created store the first added record gets ID 1, the ID that save()
				// overwrites.
				recordStore.addRecord(newRecordData, 0, newRecordData.length);
			}
			catch (Exception e1)
			{}
		}
		finally
		{
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (Exception e)
				{}
			}
		}
	}

	/**
	 * Updates the save data and writes it to the record store of profileName.
	 */

	public final void save(int saveVersion, int[] levelScores, int level, int lives, String name, int[] highScores, String[] highScoreNames, String playerName, int score, String detail, String extra)
	{
		// update data

		this.saveVersion = saveVersion;

		for (int i = 0; i < 25; ++i)
		{
			this.levelScores[i] = levelScores[i];
		}

		this.level = level;
		this.lives = lives;
		this.name = name;

		for (int i = 0; i < 5; ++i)
		{
			this.highScores[i] = highScores[i];
			this.highScoreNames[i] = highScoreNames[i];
		}

		this.playerName = playerName;
		// Going through a string makes values outside -32768..32767, such as 40000, throw
		// NumberFormatException here, outside the try, so nothing is written though the fields
		// above are already changed.
		this.score = Short.parseShort(score + "");
		this.detail = detail;
		this.extra = extra;

		RecordStore recordStore = null;

		// open the record store and overwrite the save

		try
		{
			recordStore = RecordStore.openRecordStore(this.profileName + "GhostStory", true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeByte(this.saveVersion);

			for (int i = 0; i < 25; ++i)
			{
				dos.writeInt(this.levelScores[i]);
			}

			dos.writeInt(this.level);
			dos.writeInt(this.lives);
			dos.writeUTF(this.name);

			for (int i = 0; i < 5; ++i)
			{
				dos.writeInt(this.highScores[i]);
				dos.writeUTF(this.highScoreNames[i]);
			}

			dos.writeUTF(this.playerName);
			dos.writeShort(this.score);
			dos.writeUTF(this.savedAt);
			dos.writeUTF(this.detail);
			dos.writeUTF(this.extra);
			dos.flush();
			dos.close();

			byte[] recordData = baos.toByteArray();

			// If record 1 does not exist, setRecord throws and the empty catch leaves the store
			// unchanged.
			recordStore.setRecord(1, recordData, 0, recordData.length);
		}
		catch (Exception e)
		{}
		finally
		{
			if (recordStore != null)
			{
				try
				{
					recordStore.closeRecordStore();
				}
				catch (Exception e)
				{}
			}
		}
	}
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/// One row of the high score table.
public class HighScoreEntry
{
    public String name;
    
    // Which of the four players, 0 to 3.
    public int player;
    
    public int score;
    
    public HighScoreEntry()
    {
        this("", 0, 0);
    }
    
    public HighScoreEntry(String name, int player, int score)
    {
        this.name = name;
        this.player = player;
        this.score = score;
    }
    
    /// Writes the entry as a record.
    public byte [] toBytes() throws IOException
    {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        dataOut.writeUTF(this.name);
        dataOut.writeInt(this.player);
        dataOut.writeInt(this.score);
        return bytesOut.toByteArray();
    }
    
    /// Reads the entry from a record written by toBytes.
    public void fromBytes(byte [] data) throws IOException
    {
        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
        this.name = dataIn.readUTF();
        this.player = dataIn.readInt();
        this.score = dataIn.readInt();
    }
    
    public String toString()
    {
        return this.name + " " + this.player + " " + this.score;
    }
}

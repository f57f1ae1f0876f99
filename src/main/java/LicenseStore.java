import javax.microedition.rms.RecordStore;

/// Keeps one record in each named record store: the high scores and the purchases.
public class LicenseStore
{
    /// Replaces the record of the named store.
    public static void write(byte [] data, String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public static boolean exists(String name)
    {
        return read(name) != null;
    }
    
    /// Returns the record of the named store, or null when there is none.
    public static byte [] read(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte [] data = null;
            if (store.getNumRecords() > 0)
            {
                data = store.getRecord(1);
            }
            store.closeRecordStore();
            return data;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /// Records that the full game was bought.
    public static void unlockAll()
    {
        write(new byte [] { 1 }, "license");
    }
    
    public static boolean isPurchased()
    {
        byte [] data = read("license");
        return data != null && data.length == 1 && data[0] == 1;
    }
    
    /// Saves which levels were bought.
    public static void writeLevels(boolean [] levels)
    {
        byte [] data = new byte[levels.length];
        for (int i = 0; i < levels.length; i++)
        {
            data[i] = (byte) (levels[i] ? 1 : 0);
        }
        write(data, "levels");
    }
    
    /// Returns the bought levels, or null while none were saved.
    public static boolean [] getUnlockedLevels()
    {
        byte [] data = read("levels");
        if (data == null)
        {
            return null;
        }
        boolean [] levels = new boolean[data.length];
        for (int i = 0; i < data.length; i++)
        {
            levels[i] = data[i] == 1;
        }
        return levels;
    }
}

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The level a new game can continue from, kept in RMS. Also reads and writes the one record of
 * another store for HighScores.
 */
public class Progress {
    public static void save(byte level) {
        write("progress", new byte[] {level});
    }

    // The saved level, 0 when none was saved
    public static byte load() {
        byte[] data = read("progress");
        return data == null ? 0 : data[0];
    }

    public static void write(String store, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public static byte[] read(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            byte[] data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }
}

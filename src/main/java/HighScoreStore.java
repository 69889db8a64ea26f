/*
 * Keeps scores as decimal text, one record per score, in an RMS record store. `open` must come
 * first, because `addScore` and `readScores` use the store it sets, and `close` releases it.
 * `readScores` reads every record and sorts the values best first as it inserts them.
 */
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The scores of the game, one record each, in a record store of the phone.
public class HighScoreStore {

    RecordStore store;

    public void open(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
    }

    public void addScore(int score) throws RecordStoreException {
        // Example: 50 is stored as the two bytes of "50".
        byte[] data = Integer.toString(score).getBytes();
        store.addRecord(data, 0, data.length);
    }

    // The saved scores, best first.
    public Vector readScores() throws RecordStoreException {
        Vector scores = new Vector();
        // No filter and no comparator are given, so records arrive in no set order and are sorted
        // below.
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            int score = Integer.parseInt(new String(records.nextRecord()));
            int i = 0;
            // Each score goes in after every score that is equal or higher. Reading 30, 50, 20
            // builds [30], then [50, 30], then [50, 30, 20].
            while (i < scores.size() && ((Integer) scores.elementAt(i)).intValue() >= score) {
                i++;
            }
            scores.insertElementAt(new Integer(score), i);
        }
        records.destroy();
        return scores;
    }

    public void close() throws RecordStoreException {
        store.closeRecordStore();
    }
}

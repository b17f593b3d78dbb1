import java.io.IOException;
import java.util.Vector;

/**
 * The game's texts, one a line in /strings.txt: line N is text N. The shipped file holds
 * placeholders only.
 */
public class StringTable {
    public static String[] texts;

    public static String get(int id) {
        if (texts == null) {
            String all;
            try {
                all = new String(MainCanvas.read("/strings.txt"), "UTF-8");
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            Vector lines = new Vector();
            int start = 0;
            for (int end; (end = all.indexOf('\n', start)) >= 0; start = end + 1) {
                lines.addElement(all.substring(start, end));
            }
            lines.addElement(all.substring(start));
            texts = new String[lines.size()];
            lines.copyInto(texts);
        }
        return texts[id];
    }
}

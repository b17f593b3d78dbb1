import java.util.Vector;

// The enemies that hero shots can hit
public class EntityList {
    public static Vector entities = new Vector();
}

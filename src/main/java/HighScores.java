import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The table of the five best scores, highest first, kept in RMS. This form shows it; the name box
 * asks the name for a score that enters it.
 */
public class HighScores extends Form implements CommandListener {
    public static final int SIZE = 5;

    public String[] names = new String[SIZE];
    public int[] scores = new int[SIZE];
    public int count = 0;
    public TextBox nameBox = new TextBox("Your name", "", 10, TextField.ANY);
    public Command ok = new Command("OK", Command.OK, 1);
    public int pendingScore;
    public Displayable next;

    public HighScores() {
        super("High scores");
        addCommand(this.ok);
        setCommandListener(this);
        this.nameBox.addCommand(this.ok);
        this.nameBox.setCommandListener(this);
        byte[] data = Progress.read("scores");
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                this.count = in.readByte();
                for (int i = 0; i < this.count; i++) {
                    this.names[i] = in.readUTF();
                    this.scores[i] = in.readInt();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // The place the score would take, SIZE when it does not enter the table
    public int rank(int score) {
        int place = 0;
        while (place < this.count && this.scores[place] >= score) {
            place++;
        }
        return score > 0 ? place : SIZE;
    }

    /**
     * When the score enters the table, asks the name and returns true; the table is stored and
     * shown, then next. Otherwise returns false.
     */
    public boolean submit(int score, Displayable returnScreen, Displayable next) {
        if (rank(score) >= SIZE) {
            return false;
        }
        this.pendingScore = score;
        this.next = next;
        this.nameBox.setString("");
        BaseCanvas.canvas.show(this.nameBox);
        return true;
    }

    public void insert(String name, int score) throws IOException {
        int place = rank(score);
        if (this.count < SIZE) {
            this.count++;
        }
        for (int i = this.count - 1; i > place; i--) {
            this.names[i] = this.names[i - 1];
            this.scores[i] = this.scores[i - 1];
        }
        this.names[place] = name;
        this.scores[place] = score;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(this.count);
        for (int i = 0; i < this.count; i++) {
            out.writeUTF(this.names[i]);
            out.writeInt(this.scores[i]);
        }
        Progress.write("scores", bytes.toByteArray());
    }

    // Shows the table; OK goes on to next
    public void showTable(Displayable next) {
        this.next = next;
        deleteAll();
        for (int i = 0; i < this.count; i++) {
            append((i + 1) + ". " + this.names[i] + "  " + this.scores[i] + "\n");
        }
        BaseCanvas.canvas.show(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (d == this.nameBox) {
            // An empty name is not taken; the box stays.
            String name = this.nameBox.getString().trim();
            if (name.length() > 0) {
                try {
                    insert(name, this.pendingScore);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                showTable(this.next);
            }
        } else {
            BaseCanvas.canvas.show(this.next);
        }
    }
}

/*
 * Keeps one table of ten scores and names, loaded from and saved to the record "highscore_agent",
 * and builds the layers that show the table and take a new name. startEntry builds a name-entry
 * layer holding a NameEditor and done and cancel buttons. While state is 2, handleKey passes keys
 * to the editor; on confirm it inserts the pending score, shifts lower rows down, saves the record
 * and shows the table. buildTable draws each row into its own image with an entry Tween and marks
 * the newly inserted row. The record holds the last name, then a score and name for each row in
 * order.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class HighscoreTable
    implements SelectionListener
{
    private int scoreCount;
    private int tableCount;
    private int[][] scores;
    private String[][] names;
    /**
     * Seven "M" characters, used as the sizing template for name labels in startEntry and
     * buildTable.
     */
    private String blankName;
    /**
     * Static, so the last entered name lives on across instances and pre-fills the editor. It is
     * also the first field of the saved record.
     */
    private static String lastName = "";
    private int pendingTable;
    private int pendingScore;
    /**
     * Index of the row just inserted, or -1. buildTable uses it once and then clears it.
     */
    private int highlightRow;
    /**
     * 2 during name entry and 1 once buildTable runs. handleKey ignores keys in any state but 2.
     */
    private int state;
    private NameEditor nameEditor;
    private Item doneButton;
    private GameController game;
    private BitmapFont font = GameController.getFont();
    private ItemStyle headerText = new ItemStyle( -1,
        1, 32, Engine.width);
    private ItemStyle nameText = new ItemStyle( -1,
        1, 33, Engine.width);
    private boolean dirty = false;
    /**
     * Counts the ticks a direction key has been held, for key repeat in onTick.
     */
    private int blinkCount = 0;
    private boolean finished = false;

    /**
     * Names get a placeholder before loading. If loading throws, scores fall back to the defaults,
     * but any names already read before the failure stay in place.
     */
    public HighscoreTable(GameController game, int pageW, int scoreWidth) {
        scoreCount = 10;
        tableCount = 1;
        this.game = game;
        highlightRow = -1;
        scores = new int[tableCount][scoreCount];
        names = new String[tableCount][scoreCount];
        for (int t = 0; t < tableCount; ++t) {
            for (int r = 0; r < scoreCount; ++r) {
                names[t][r] = "maturus";
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int l = 0; l < 7; ++l) {
            sb.append("M");
        }
        blankName = sb.toString();
        try {
            loadScores();
        }
        catch (Exception e) {
            e.printStackTrace();
            resetScores();
        }
    }

    /**
     * Fills from the bottom up in steps of 250, so the top row is highest: row 9 gets 250, row 8
     * gets 500, and row 0 gets 2500.
     */
    private final void resetScores() {
        for (int t = 0; t < tableCount; ++t) {
            int val = 250;
            for (int r = scoreCount - 1; r >= 0; --r) {
                scores[t][r] = val;
                val += 250;
            }
        }
    }

    public final void handleKey(int key) {
        switch (state) {
            case 2:
                // Keys 17 or 35 confirm. An empty name is ignored, so nothing is inserted or
                // saved.
                if ((key == 17 || key == 35)) {
                    if (!(nameEditor.getText().length()
                        > 0)) {
                        return;
                    }
                    lastName = nameEditor.getText();
                    game.currentLayer.kill();
                    int colIdx = pendingTable;
                    int score = pendingScore;
                    highlightRow = -1;
                    // Picks the first row whose score is less than or equal to the new one, so a
                    // tie places the new entry above the old one. With the default table (row r =
                    // 2500 - 250r), a score of 1300 lands on row 5, which held 1250.
                    for (int i = 0; i < scoreCount; i++) {
                        if (scores[colIdx][i] <=
                            score) {
                            highlightRow = i;
                            break;
                        }
                    }
                    // When no row qualifies the score is not inserted, but lastName is still
                    // updated, the record is written and the table is shown.
                    if (highlightRow ==
                        -1) {
                        highlightRow = -1;
                    }
                    else {
                        // The copy runs from the bottom up, so each row is copied before it is
                        // overwritten. The old last row drops off the table.
                        for (int j = scoreCount - 1; j > highlightRow;
                             j--) {
                            scores[colIdx][j] =
                                scores[colIdx][j - 1];
                            names[colIdx][j] =
                                names[colIdx][j - 1];
                        }
                        scores[colIdx][highlightRow] =
                            score;
                        names[colIdx][highlightRow] =
                            lastName;
                    }
                    // The write order matches loadScores. If the write fails, the error is only
                    // printed and the in-memory table keeps the new entry.
                    try {
                        ByteArrayOutputStream bytes = new
                            ByteArrayOutputStream();
                        DataOutputStream os = new
                            DataOutputStream(bytes);
                        os.writeUTF(lastName);
                        for (int t = 0; t < tableCount;
                             ++t) {
                            for (int r = 0; r < scoreCount;
                                 ++r) {
                                os.writeInt(scores[t][r]);
                                os.writeUTF(names[t][r]);
                            }
                        }
                        os.close();
                        byte[] recBytes = bytes.toByteArray();
                        GameController.writeRecord("highscore_agent", recBytes);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    game.closeLayers();
                    game.showHighscores();
                }
                else if ( (key == 15 || key == 42)) {
                    game.currentLayer.kill();
                    game.setScreen((byte) 3);
                }
                else {
                    // Any other key edits the name. The done button is refreshed after each key,
                    // so it hides as soon as the name becomes empty.
                    nameEditor.handleKey(key);
                    updateDoneButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run before handleKey or onTick act on entry, because it creates the nameEditor and
     * doneButton those methods use.
     */
    public final void startEntry(int table, int score) {
        pendingTable = table;
        pendingScore = score;
        state = 2;
        Group layer = new Group(0, 0, Engine.width,
                                            Engine.
                                            height);
        layer.setBackground(GameController.getShadowColors());
        ItemLabel labelRef = new ItemLabel(GameController.getFont(), nameText, blankName, null);
        // Twice the blank-name label width plus 3, the same formula as the row width in
        // buildTable.
        int nameWidth = labelRef.box[2] * 2 + 3;
        ItemStyle inputStyle = new ItemStyle( -1,
            1, 34, nameWidth);
        Item titleDlg = game.createDialog(layer,
                                     game.getString(
            "M_ENTER_NAME", "enter your name"), (short) 0, 0,
            new int[] {
            4, 4, 4, 36});
        nameEditor = new NameEditor(this,
                                         GameController.
                                         getFont(), inputStyle,
                                         GameController.
                                         getShadowColors(), 7, null);
        String text = lastName;
        // Pre-fills the editor: clears the whole character buffer, copies in lastName, and puts
        // the cursor at the end.
        if (text != null && text.length() != 0) {
            for (int l = 0; l < nameEditor.chars.length; ++l) {
                nameEditor.chars[l] = '\0';
            }
            int len = text.length();
            for (int l = 0; l < len; ++l) {
                nameEditor.chars[l] = text.charAt(l);
            }
            nameEditor.length = len;
            nameEditor.refresh();
            nameEditor.moveEnd();
        }
        else {
            nameEditor.clearAll();
        }
        nameEditor.setBackground(GameController.
                                      getShadowColors());
        // Centred across the screen and placed 12 pixels above the bottom of the title dialog.
        nameEditor.pos[0] = Engine.width / 2;
        nameEditor.setBottom(titleDlg.getBottom() - 12);
        layer.add(nameEditor);
        // The "# " and "* " prefixes match the confirm key 35 and cancel key 42 in handleKey,
        // which are the MIDP codes for the pound and star keys.
        String prefix = game.showPrefix ? "# " : "", label = prefix + game.getString("M_DONE", "done");
        doneButton = game.createDialog(layer, label, (short) 6021, 0);
        doneButton.setBottom(Engine.height);
        doneButton.setRight(Engine.width);
        doneButton.listener = this;
        updateDoneButton();
        prefix = game.showPrefix ? "* " : "";
        label = prefix + game.getString("M_CANCEL", "cancel");
        Item cancelButton = game.createDialog(layer, label, (short) 6022, 0);
        cancelButton.setBottom(Engine.height);
        cancelButton.setLeft(0);
        cancelButton.listener = this;
        // Tag 6023 lets onTick recognise this layer and run key repeat for the name editor.
        layer.tags[2] = (short) 6023;
        layer.listener = this;
        game.addLayer(layer);
        game.currentLayer = layer;
    }

    private final void updateDoneButton() {
        String text = nameEditor.getText();
        if (text.length() == 0) {
            doneButton.hide();
            doneButton.listener = null;
        }
        else {
            doneButton.show();
            doneButton.listener = this;
        }
    }

    /**
     * Rejects a score equal to any stored score, and otherwise accepts it only if it beats at
     * least one row. With the default table, 250 is rejected as equal, 100 is rejected as too low,
     * and 260 is accepted.
     */
    public final boolean canInsert(int table, int score, boolean exact) {
        for (int r = 0; r < scoreCount; ++r) {
            if (scores[table][r] == score) {
                return false;
            }
        }
        for (int r = 0; r < scoreCount; ++r) {
            if (scores[table][r] < score) {
                return true;
            }
        }
        return false;
    }

    public final Group buildTable(final int tableIdx) {
        state = 1;
        Group layer = new Group(0, 0, Engine.width, Engine.height);
        layer.setBackground(GameController.getShadowColors());
        int rowY = Engine.height;
        int offset = 12;
        ItemLabel scoreLabel = new ItemLabel(font, headerText, "0000000", null),
            nameLabel = new ItemLabel(font, nameText,
                                            blankName, null);
        int rowWidth = nameLabel.box[2] * 2 + 3;
        int rowHeight = nameLabel.box[3];
        // Runs scoreCount + 1 times: row 0 is the title, and rows 1 to 10 show the entries.
        for (int row = 0; row <= scoreCount; ++row) {
            if (row > 0) {
                scoreLabel.setText(Engine.formatScore(scores[tableIdx][row - 1], 7));
                nameLabel.setText(names[tableIdx][row - 1]);
            }
            else {
                scoreLabel.setText(game.getString("M_HIGHSCORES", "highscores"));
            }
            Image img = Engine.createImage(rowWidth, rowHeight, 0);
            Graphics rg = img.getGraphics();
            final int[] bg = GameController.getShadowColors();
            rg.setColor(bg[0], bg[1], bg[2]);
            rg.fillRect(0, 0, rowWidth, rowHeight);
            if (row > 0) {
                scoreLabel.draw(rg, img.getWidth()/2+1, 0);
                nameLabel.draw(rg, img.getWidth()/2-1, 0);
            }
            else {
                // The title is centred by subtracting half its label width from the image centre.
                scoreLabel.draw(rg, img.getWidth()/2-scoreLabel.box[2]/2, 0);
            }
            Item rowItem = new Item(new Graphic(img));
            rowItem.pos[0] = Engine.width / 2;
            rowItem.setTop(rowY);
            // The highlight is applied once and then cleared, so a later rebuild does not mark the
            // same row again.
            if (highlightRow >= 0 && (row - 1) == highlightRow) {
                rowItem.setState(6);
                highlightRow = -1;
            }
            // The tween's upper bound is the running offset, so each row gets its own value, and
            // mode and extra are set to 9 and -6.
            final Attribute enterTween = new Tween(rowItem, 16);
            enterTween.setAttr(1, offset);
            enterTween.setAttr(4, 9);
            enterTween.setAttr(10220222, 0);
            enterTween.setAttr(3, -6);
            rowItem.setAttribute(enterTween);
            layer.add(rowItem);
            // Each row moves rowY down by its height plus 8 after the title or plus 2 after an
            // entry, plus a further 4. offset grows by the same amounts without the 4. With
            // 10-pixel rows, offset goes 12, 30, 42, while rowY steps by 22 and then by 16.
            rowY += img.getHeight() + (row == 0 ? 8 : 2);
            offset += img.getHeight() + (row == 0 ? 8 : 2);
            rowY += 4;
        }
        return layer;
    }

    /**
     * Reads fields in the same order handleKey writes them. Any error propagates to the
     * constructor, which then resets the scores.
     */
    private final void loadScores() throws IOException, RecordStoreException {
        DataInputStream is = GameController.openRecordStream("highscore_agent");
        lastName = is.readUTF();
        for (int t = 0; t < tableCount; ++t) {
            for (int r = 0; r < scoreCount; ++r) {
                scores[t][r] = is.readInt();
                names[t][r] = is.readUTF();
            }
        }
        is.close();
    }

    public final boolean onInput(final Item item, int command, int state) {
        return true;
    }

    public final void onShow(Item item) {
    }

    /**
     * While key 1 or 6 is held, the editor receives that key once every 8 ticks. Key 1 wins if
     * both are down, and releasing both resets the count.
     */
    public final boolean onTick(final Item item) {
        final int cmd = item.tags[2];
        switch (cmd) {
            case 6023:
                if ( (game.isKeyDown(1))) {
                    ++blinkCount;
                    if (blinkCount == 8) {
                        nameEditor.handleKey(1);
                        blinkCount = 0;
                    }
                }
                else if ( (game.isKeyDown(6))) {
                    ++blinkCount;
                    if (blinkCount == 8) {
                        nameEditor.handleKey(6);
                        blinkCount = 0;
                    }
                }
                else {
                    blinkCount = 0;
                }
                break;
            default:
                break;
        }
        return true;
    }

    public final void onCommand(Item item, int arg) {
    }
}

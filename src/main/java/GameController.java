/*
 * Runs the menus and screen flow of a MIDlet game on top of Engine: splash images, a language
 * picker, a scrolling main menu, paged instructions and about text, highscores, a landscape
 * warning, and the game layer that subclasses supply through createGameLoop. An integer mode
 * decides how update, handleKey and handleTimer react, and setScreen builds the layer for each
 * screen and records the new mode. Pausing moves the running game into suspendedScreen so the menu
 * can be drawn over it. setSuspended(false) brings the game back, and a transition requested by
 * the game is finished in update, which records the score and may start highscore entry. Localized
 * strings are read lazily from /properties.txt, while score, sound, volume and language persist in
 * the record store "save_game"; subclasses keep their own bytes in a store named by getSaveName.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class GameController extends Engine implements SelectionListener {
   /**
    * onShow(Item) releases both splash images by literal file name, so renaming a splash file
    * means changing it there too.
    */
   private static String splashFirst = "splash_1.png";
   private static String splashSecond = "splash_2.png";
   /**
    * Public view size; whatever the clamps in the constructor compute, the constructor ends with
    * these equal to the full engine width and height.
    */
   public static int viewWidth = -1;
   public static int viewHeight = -1;
   /**
    * Size of one cell in arrows.png; startGame cuts a 2x2 grid of arrows from these, plus the
    * cursor from a third column.
    */
   private static int tileWidth;
   private static int tileHeight;
   private static boolean inGame = false;
   public static int lastChoice = -1;
   /**
    * Passed unchanged to the menu carousel as its clip bounds in createMenuLayer.
    */
   public static int[] colorTable = null;
   private static int shadowOffset = 1;
   /**
    * Target y that the main-menu carousel animates to in showMainMenu; the constructor resets it
    * to the engine height.
    */
   private static int bottomY = Engine.height;
   /**
    * Despite their names, cursorStyle, cursorWidth and cursorHeight only configure the menu
    * carousel in createMenuLayer, as its flags, its alignment and its y offset.
    */
   public static int cursorStyle = 1;
   private static int cursorWidth = 2;
   public static int cursorHeight = 3;
   private static boolean paused = false;
   public static boolean showPrefix = true;
   public static boolean hasSecondIcon = true;
   private static boolean hasBorder = true;
   /**
    * startGame turns this off unless both GMG-Mode and GMG-URL are present and the mode is not
    * "off"; while it is on, the menu gains item 10 and optionCount grows by one.
    */
   public static boolean moreGamesEnabled = false;
   /**
    * When false, the instructions and about entries are left out of the menu while a game is
    * suspended.
    */
   private static boolean showInstructions = true;
   private boolean resumeFlag = false;
   private boolean dirty = false;
   private static int labelWidth;
   private static int itemPadding;
   private static byte arrowBlink = SelectScreen.blinking;
   private SelectScreen menuTimer;
   /**
    * Holds the ItemCarousel that createMenuLayer builds for the main menu; handleKey casts it back
    * to ItemCarousel in mode 11, and closeLayers kills and clears it.
    */
   private Group pauseLayer;
   private SelectScreen selectScreen;
   private Graphic[] optionIcons;
   private Graphic cursorIcon;
   private HighscoreTable highscores;
   /**
    * Set by requestTransition and consumed by the next update call, which tears down the game
    * layer.
    */
   private boolean transitionPending;
   /**
    * Chooses the mode that update sets after a finished game returns to the menu: 10 when true, 11
    * when false; update clears it each time.
    */
   private boolean returnToScores;
   /**
    * Target of platformRequest when the player confirms "get more games"; read from the GMG-URL
    * attribute in startGame.
    */
   private String gmgUrl = "";
   /**
    * True once a localized load of /properties.txt has finished; after that, lookupProperty stops
    * reloading the file for missing keys.
    */
   private boolean propertiesLoaded = false;
   /**
    * Clip saved before the landscape warning or a suspend widens Engine.clip to the full screen;
    * restored when the game or the earlier mode comes back.
    */
   private int[] savedClip;
   private Hashtable intValues = new Hashtable();
   private static int clickId = -1;
   /**
    * The paused game layer while the menu is shown over it; null means no game is waiting, and
    * many menu choices branch on that.
    */
   private Group suspendedScreen;
   private static int[] menuBackground = {0, 0, 24};
   /**
    * Root background saved when an instructions or about page opens and restored when handleKey
    * closes it.
    */
   private static int[] savedBackground;
   private Font plainFont = Font.getFont(64, 0, 8);
   private Font boldFont = Font.getFont(64, 1, 8);
   /**
    * Index of the page shown in the instructions or about viewer; handleKey wraps it between 0 and
    * itemCount - 1.
    */
   private int selectedIndex;
   private int itemCount;
   /**
    * Page texts for the instructions or about viewer; createPage reads the entry at the page
    * index.
    */
   private Vector texts;
   private Group menuLayer;
   private Node topArrow;
   private Node bottomArrow;
   private Node leftArrow;
   private Node rightArrow;
   /**
    * Height of the current page's lines, ending 12 px below the last line; update and updateScroll
    * compare it with the screen height minus the two 12 px bars.
    */
   private int contentHeight;
   private static int[] bgColors;
   private static int[] textColors;
   private static int maxWidth = 132;
   private static int fontHeight = Engine.scale(12);
   /**
    * Size of the icon array built by loadMenuIcons; startGame adds one when more games are
    * enabled, and showMainMenu reads entries up to index 7.
    */
   private static int optionCount = 8;
   private int scrollPos = 0;
   /**
    * Slot used for scores and the highscore table; scores has one entry, so only slot 0 is in
    * range.
    */
   private int recordSlot = 0;
   private int[] scores = new int[1];
   /**
    * Created on the first lookupProperty call and filled from /properties.txt; keys are stored as
    * read, with a trailing "_ML" stripped.
    */
   private Hashtable properties = null;
   public Graphic[] arrowIcons;
   public Group currentLayer;
   private Group highscoreLayer;
   private Group listLayer;
   private Group backgroundLayer;
   private Group questionLayer;
   private Group sizeWarnLayer;
   /**
    * Screen state read by update, handleKey, handleTimer and resume: 1 and 2 splash, 3 and 10
    * menu, 4 instructions, 7 and 20 game, 8 about, 11 menu active, 12 quit confirm, 13 highscores,
    * 14 highscore entry, 15 landscape warning, 16 language menu, 17 more-games confirm, and 18
    * briefly inside handleOption.
    */
   private int mode;
   private int modeBeforeLandscape;
   public static boolean aboutEnabled = false;
   public static int volume = 100;
   private Node highlightSprite;
   private Vector languageItems;
   /**
    * Appended to keys for localized lookups; with "_FR", getString("M_YES", ...) reads the key
    * "M_YES_FR".
    */
   public String languageSuffix;
   private int languageIndex;
   /**
    * The language menu gives English the id 12041, so this default selects English until
    * loadSaveData reads a stored id; saveData writes it back.
    */
   private short languageId = 12041;
   private static Image optionsImage;
   /**
    * Chunk size for readAllBytes; a read shorter than this ends the loop.
    */
   private static int bufferSize = 1024;
   /**
    * createDialog reads highlightColor and textColor when it draws, and showConfirm resets all
    * three to these same values before building its dialog.
    */
   private static int[] highlightColor = {255, 225, 0};
   private static int[] textColor = {0, 97, 198};
   private static int[] shadowColor = {0, 97, 198};
   private static BitmapFont gameFont;
   private static ItemStyle menuFont;
   /**
    * Colors for the instructions and about pages, filled in by the static block below.
    */
   private static int[] defaultBgColors;
   private static int[] defaultTextColors;

   static {
      defaultBgColors = new int[]{0, 97, 198};
      defaultTextColors = new int[]{255, 225, 0};
   }

   public GameController(MIDlet midlet, int screenWidth, int screenHeight) {
      super(midlet, -1, -1);
      labelWidth = 80;
      itemPadding = 3;
      tileWidth = 10;
      tileHeight = 10;
      bottomY = Engine.height;
      viewWidth = 176;
      viewHeight = 220;
      if (viewWidth > Engine.width) {
         viewWidth = Engine.width;
      }

      if (viewHeight > Engine.height) {
         viewHeight = Engine.height;
      }

      // After these two assignments the view always covers the full engine size, whatever the
      // clamps above produced.
      viewWidth = Engine.width;
      viewHeight = Engine.height;
   }

   /**
    * Stops all audio and clears the background before the subclass builds the game layer;
    * setScreen then adds that layer and, for screen 7, calls load on it.
    */
   private void createGameScreen() {
      this.setBackground((int[])null);
      Engine.audio.stopAll();
      this.currentLayer = this.createGameLoop();
   }

   /**
    * Only raises a flag; the next update call collects the score, removes the game layer and
    * chooses between highscore entry and the menu.
    */
   public final void requestTransition() {
      this.transitionPending = true;
   }

   /**
    * Searches languageItems for the entry whose tags[2] equals lang, then takes its suffix and
    * moves the highlight onto it; if no entry matches, nothing changes.
    */
   private final void selectLanguage(short lang) {
      Enumeration e = this.languageItems.elements();

      for(int i = 0; e.hasMoreElements(); ++i) {
         Node item = (Node)e.nextElement();
         if (item.tags[2] == lang) {
            this.languageSuffix = item.userData.toString();
            this.languageId = lang;
            this.highlightSprite.pos[0] = item.pos[0];
            this.highlightSprite.pos[1] = item.pos[1];
            this.languageIndex = i;
            return;
         }
      }

   }

   /**
    * Index-based form used by the up and down keys of the language menu; index must lie within
    * languageItems.
    */
   private final void selectLanguageAt(int index) {
      Node item = (Node)this.languageItems.elementAt(index);
      this.selectLanguage(item.tags[2]);
   }

   /**
    * Returns null for unknown types; type 12048 builds a text page from texts at index offset, so
    * texts must already be filled.
    */
   public final Node createComponent(int type, int offset, int base) {
      switch(type) {
      case 12046: {
         // The slot chosen here is the one later used by updateScore, showHighscores and highscore
         // entry.
         this.recordSlot = base + offset;
         Group node = new Group();
         ((Graphic)null).setFrame(this.recordSlot);
         Node icon = new Node((Graphic)null);
         node.add(icon);
         if (hasBorder) {
            ((Graphic)null).setFrame(this.recordSlot);
            Node border = new Node((Graphic)null);
            if (hasSecondIcon) {
               border.setBottom(icon.getBottom() - 3);
               border.setLeft(icon.getBounds()[0] + 3);
            } else {
               border.setBottom(icon.getBottom());
               border.pos[0] = 0;
            }

            node.add(border);
         }

         return node;
      }
      case 12047:
         this.scrollPos = offset;
         ((Graphic)null).setFrame(this.scrollPos);
         return new Node((Graphic)null);
      case 12048:
         this.selectedIndex = offset;
         return this.createPage(this.selectedIndex);
      default:
         return null;
      }
   }

   /**
    * The tags set here decide which onCommand branch handles the item later: tag 14 reacts to
    * value 15, and tag 16 reacts to value 18.
    */
   public final boolean initComponent(int type, Node item) {
      switch(type) {
      case 12046:
         item.tags[2] = (short)14;
         item.listener = this;
         item.setState(1);
         item.animate(23, (byte)15);
         return true;
      case 12047:
         item.tags[2] = (short)16;
         item.listener = this;
         item.setState(1);
         item.animate(24, (byte)18);
         return true;
      default:
         return false;
      }
   }

   /**
    * Event 12048 only refreshes the scroll arrows; other ids are ignored.
    */
   public final void onEvent(int id) {
      switch(id) {
      case 12048:
         this.updateScroll();
         break;
      default:
         break;
      }
   }

   /**
    * Screens 4, 8 and 13 return early after adding their own layers, so the shared tail below
    * (mode update, depth, default listener, addLayer) runs only for the other screens.
    */
   public final void setScreen(byte screen) {
      switch(screen) {
      case 2: {
         this.currentLayer = new Group(0, 0, Engine.width, Engine.height);
         Image splash = null;
         int[] c = new int[]{-1, -1, -1};

         try {
            splash = Engine.createImage(splashSecond);
         } catch (Exception e) {
         }

         // c is filled with -1 above, so this branch runs: the layer gets no background, and the
         // clip below is narrowed to the splash image's bounds.
         if (c[0] == -1) {
            this.currentLayer.setBackground((int[])null);
         } else {
            this.currentLayer.setBackground(c);
         }

         if (splash != null) {
            Node s = new Node(new Graphic(splash));
            s.pos[0] = Engine.width / 2;
            s.setTop(0);
            this.currentLayer.add(s);
            if (c[0] == -1) {
               Engine.clip[0] = s.getBounds()[0];
               Engine.clip[1] = s.getTop();
               Engine.clip[2] = s.getBounds()[2];
               Engine.clip[3] = s.getBounds()[3];
               this.clipValid = false;
            }
         }

         this.currentLayer.setTimeout((short)60);
         break;
      }
      case 3: {
         this.currentLayer = new Group();
         // The carousel image cache is sized for 7 base items plus one each for about and more
         // games, so with both enabled it holds 9.
         if (!ItemCarousel.isReady()) {
            Image opt = loadOptionsImage();
            Graphic so = new Graphic(opt, 0, 0, opt.getWidth(), opt.getHeight() / 2, 2, 16, 127);
            ItemCarousel highlight = new ItemCarousel(this, so, getGameFont());
            int numItems = 7;
            if (aboutEnabled) {
               ++numItems;
            }

            if (moreGamesEnabled) {
               ++numItems;
            }

            highlight.ensureImageCache(numItems);
         }

         // Background and onShow are applied only when no game waits underneath; returning from a
         // suspended game keeps the game's look.
         if (this.suspendedScreen == null) {
            this.setBackground(menuBackground);
            this.onShow();
         }

         this.showMainMenu();
         break;
      }
      case 4:
         this.buildMainMenu();
         return;
      case 7:
         this.createGameScreen();
         break;
      case 8: {
         // About page: builds the same bars and arrows as the instructions viewer, but with a
         // single page and no left or right arrows.
         bgColors = getBgColors();
         textColors = getTextColors();
         savedBackground = this.getRoot().getBackground();
         this.backgroundLayer = new Group(0, 0, Engine.width, Engine.height);
         this.backgroundLayer.setBackground(bgColors);
         this.backgroundLayer.depth = 10;
         this.addLayer(this.backgroundLayer);
         this.listLayer = new Group(0, 0, Engine.width, Engine.height);
         this.mode = 8;
         if (this.suspendedScreen != null) {
            this.suspendedScreen.hide();
         }

         this.texts = new Vector();
         this.selectedIndex = 0;
         this.itemCount = 1;
         this.mode = 8;
         this.setBackground(bgColors);
         String saveName = this.getSaveName();
         String about = this.getProperty(saveName + "AboutText");
         // The first '*' in the about text becomes the MIDlet-Version attribute, so the text can
         // show the installed version.
         about = replaceStar(about, '*', Engine.getMIDlet().getAppProperty("MIDlet-Version"));
         this.texts.addElement(about);
         this.menuLayer = new Group();
         this.topArrow = new Node(this.arrowIcons[0]);
         this.topArrow.pos[0] = Engine.width / 2;
         this.topArrow.pos[1] = 6;
         this.menuLayer.add(this.topArrow);
         this.bottomArrow = new Node(this.arrowIcons[2]);
         this.bottomArrow.pos[0] = Engine.width / 2;
         this.bottomArrow.pos[1] = Engine.height - 6;
         this.menuLayer.add(this.bottomArrow);
         Rect bar = new Rect(0, 0, Engine.width, 12);
         bar.setColor(bgColors);
         Graphic barGraphic = new Graphic(bar);
         Node header = new Node(barGraphic);
         Node footer = new Node(0, Engine.height - 12, barGraphic);
         this.menuLayer.setState(SelectScreen.blinking);
         this.listLayer.add(header);
         this.listLayer.add(footer);
         this.showPage(0);
         this.menuLayer.setState(SelectScreen.blinking);
         this.listLayer.add(this.menuLayer);
         this.updateScroll();
         this.addLayer(this.listLayer);
         Node cursor = this.createCursor();
         this.listLayer.add(cursor);
         return;
      }
      case 13:
         this.showHighscores();
         return;
      case 16: {
         try {
            // Loads the stored languageId so the menu can open on the language chosen last time; a
            // missing store leaves the English default.
            this.loadSaveData();
         } catch (Exception e) {
         }

         this.currentLayer = new Group(0, 0, Engine.width, Engine.height);
         this.currentLayer.setBackground(textColor);
         Vector langs = Engine.split("en,fr,it,de,es", ',');
         this.languageItems = new Vector();
         Group menuNode = new Group();
         Enumeration e = langs.elements();
         int y = 0;

         Node item;
         // y moves down by each entry's height plus itemPadding; with 14 px entries and padding 3
         // the tops fall at 0, 17, 34, 51 and 68.
         for(item = null; e.hasMoreElements(); y += item.getBounds()[3] + itemPadding) {
            String lang = e.nextElement().toString();
            // The suffix is a placeholder here, and these lookups pass false, so labels come from
            // keys stored without a suffix, which loadProperties produces only from "_ML" entries.
            this.languageSuffix = "_XX";
            String label = this.lookupProperty("M_ENGLISH", false);
            int langId = 12041;
            String suffix = "_EN";
            if (lang.equals("en")) {
               label = this.lookupProperty("M_ENGLISH", false);
               suffix = "_EN";
               langId = 12041;
            } else if (lang.equals("fr")) {
               label = this.lookupProperty("M_FRENCH", false);
               suffix = "_FR";
               langId = 12042;
            } else if (lang.equals("it")) {
               label = this.lookupProperty("M_ITALIAN", false);
               suffix = "_IT";
               langId = 12043;
            } else if (lang.equals("de")) {
               label = this.lookupProperty("M_GERMAN", false);
               suffix = "_DE";
               langId = 12044;
            } else if (lang.equals("es")) {
               label = this.lookupProperty("M_SPANISH", false);
               suffix = "_ES";
               langId = 12045;
            }

            Group entry = new Group();
            entry.userData = suffix;
            entry.tags[2] = (short)langId;
            entry.listener = this;
            Rect container = new ItemLabel(gameFont, menuFont, label, (int[])null);
            container.setColor(textColor);
            entry.add(new Node(new Graphic(container)));
            int[] fr = container.box;
            // Three rectangles go in behind the label: a fill at index 0, a highlight outline at 1
            // and a frame one pixel larger at 2; with labelWidth 80 they span x from -40 to 40,
            // and the label height plus 6 in height.
            Rect shape = new Rect(0 - labelWidth / 2, fr[1] - itemPadding, labelWidth, fr[3] + (itemPadding << 1));
            shape.filled = true;
            shape.setColor(textColor);
            entry.insert(new Node(new Graphic(shape)), 0);
            shape = new Rect(0 - labelWidth / 2, fr[1] - itemPadding, labelWidth, fr[3] + (itemPadding << 1));
            shape.filled = false;
            shape.setColor(highlightColor);
            entry.insert(new Node(new Graphic(shape)), 1);
            shape = new Rect(0 - labelWidth / 2 - 1, fr[1] - itemPadding - 1, labelWidth + 2, fr[3] + (itemPadding << 1) + 2);
            shape.filled = false;
            shape.setColor(Engine.frameColor);
            entry.insert(new Node(new Graphic(shape)), 2);
            item = entry;
            entry.setTop(y);
            menuNode.add(item);
            this.languageItems.addElement(item);
         }

         menuNode.pos[0] = Engine.width / 2;
         // Centers the list vertically: top = (screen height - list height) / 2.
         menuNode.setTop((Engine.height - menuNode.getBounds()[3]) / 2);
         this.currentLayer.add(menuNode);
         // The highlight is sized from the last entry's bounds grown by itemPadding on each side,
         // made relative to that entry's position so it can be moved onto any entry.
         int[] fr = item.getBounds();
         Rect shape = new Rect(fr[0] - itemPadding - item.pos[0], fr[1] - itemPadding - item.pos[1], fr[2] + (itemPadding << 1), fr[3] + (itemPadding << 1));
         shape.filled = true;
         shape.setColor(highlightColor);
         this.highlightSprite = new Node(new Graphic(shape));
         menuNode.insert(this.highlightSprite, 0);
         // Places the highlight on the saved language; if the saved id matches no entry, the
         // suffix stays "_XX" until the player moves the selection.
         this.selectLanguage(this.languageId);
         Node back = new Node(this.arrowIcons[0]);
         // Up arrow sits just above the first entry, and the down arrow below the last one, at the
         // final y.
         back.setBottom(0 - (itemPadding << 1));
         back.setState(arrowBlink);
         menuNode.add(back);
         back = new Node(this.arrowIcons[2]);
         back.setTop(y + itemPadding);
         back.setState(arrowBlink);
         menuNode.add(back);
         break;
      }
      case 20:
         this.createGameScreen();
         break;
      default:
         break;
      }

      this.mode = screen;
      // Screen 3 becomes mode 11 once the menu carousel exists, so keys go to the carousel and not
      // to the branch for mode 3.
      if (this.mode == 3 && this.pauseLayer != null) {
         this.mode = 11;
      }

      this.currentLayer.depth = 10;
      this.currentLayer.setMode((short)screen);
      if (this.currentLayer.listener == null) {
         this.currentLayer.listener = this;
      }

      this.addLayer(this.currentLayer);
      if (screen == 20) {
         try {
            ((GameScreen)this.currentLayer).save();
         } catch (Exception e) {
            ((GameScreen)this.currentLayer).load();
         } catch (Throwable e) {
            ((GameScreen)this.currentLayer).load();
            return;
         }
      } else if (screen == 7) {
         ((GameScreen)this.currentLayer).load();
      }

   }

   // Replaces the first '*' in the text with the given value.
   private static String replaceStar(String text, char marker, String value) {
      // Example: "Ver *" with value "<v>" gives "Ver <v>"; "*x" gives value + "x"; text without
      // the marker comes back as it is.
      int star = text.indexOf(marker);
      if (star == -1) {
         return text;
      } else if (star > 0 && star < text.length()) {
         return text.substring(0, star) + value + text.substring(star + 1);
      } else {
         return star == 0 ? value + text.substring(star + 1) : text.substring(0, star) + value;
      }
   }

   /**
    * Builds the table for recordSlot; tag 12052 routes the table's command to closeHighscores
    * through onCommand, and a cursor layer is added on top.
    */
   final void showHighscores() {
      this.mode = 13;
      this.setBackground(bgColors);
      this.highscoreLayer = this.highscores.buildTable(this.recordSlot);
      this.highscoreLayer.tags[2] = 12052;
      this.highscoreLayer.listener = this;
      this.addLayer(this.highscoreLayer);
      Node cursor = this.createCursor();
      this.addLayer(cursor);
   }

   public final void closeHighscoresLater() {
      this.highscoreLayer.listener = this;
      this.highscoreLayer.animate(240, (byte)1);
   }

   /**
    * Builds the paged instructions viewer (mode 4), not the carousel menu; showMainMenu builds
    * that.
    */
   private void buildMainMenu() {
      bgColors = defaultBgColors;
      textColors = defaultTextColors;
      savedBackground = this.getRoot().getBackground();
      this.backgroundLayer = new Group(0, 0, Engine.width, Engine.height);
      this.backgroundLayer.setBackground(bgColors);
      this.backgroundLayer.depth = 10;
      this.addLayer(this.backgroundLayer);
      this.listLayer = new Group(0, 0, Engine.width, Engine.height);
      if (this.suspendedScreen != null) {
         this.suspendedScreen.hide();
      }

      this.selectedIndex = 0;
      this.mode = 4;
      this.setBackground(bgColors);
      this.itemCount = 0;
      this.texts = new Vector();
      String prefix = this.getSaveName();

      String property;
      // Reads numbered properties until one is missing or empty; with save name "Game" it reads
      // "Game0", "Game1", and so on, and itemCount ends as the number of pages found.
      while((property = this.getProperty(prefix + this.itemCount)) != null && property.length() > 0) {
         // A page ending in "Version: " gets the MIDlet-Version attribute appended.
         if (property.endsWith("Version: ")) {
            property = property + Engine.getMIDlet().getAppProperty("MIDlet-Version");
         }

         this.texts.addElement(property);
         ++this.itemCount;
      }

      this.menuLayer = new Group();
      this.topArrow = new Node(this.arrowIcons[0]);
      this.topArrow.pos[0] = Engine.width / 2;
      this.topArrow.pos[1] = 6;
      this.menuLayer.add(this.topArrow);
      this.bottomArrow = new Node(this.arrowIcons[2]);
      this.bottomArrow.pos[0] = Engine.width / 2;
      this.bottomArrow.pos[1] = Engine.height - 6;
      this.menuLayer.add(this.bottomArrow);
      Rect bar = new Rect(0, 0, Engine.width, 12);
      bar.setColor(bgColors);
      Graphic barGraphic = new Graphic(bar);
      Node header = new Node(barGraphic);
      Node footer = new Node(0, Engine.height - 12, barGraphic);
      this.menuLayer.setState(SelectScreen.blinking);
      this.listLayer.add(header);
      this.listLayer.add(footer);
      // Left and right arrows appear only when there is more than one page to flip through.
      if (this.itemCount > 1) {
         this.leftArrow = new Node(this.arrowIcons[1]);
         this.leftArrow.pos[0] = 12;
         this.leftArrow.pos[1] = Engine.height / 2;
         this.leftArrow.setState(SelectScreen.blinking);
         this.listLayer.add(this.leftArrow);
         this.rightArrow = new Node(this.arrowIcons[3]);
         this.rightArrow.pos[0] = Engine.width - 12;
         this.rightArrow.pos[1] = Engine.height / 2;
         this.rightArrow.setState(SelectScreen.blinking);
         this.listLayer.add(this.rightArrow);
      }

      this.showPage(0);
      this.menuLayer.setState(SelectScreen.blinking);
      this.listLayer.add(this.menuLayer);
      this.updateScroll();
      this.addLayer(this.listLayer);
      Node cursor = this.createCursor();
      this.listLayer.add(cursor);
   }

   /**
    * Needs cursorIcon, which startGame sets only when arrows.png loads. The group is the icon's
    * frame grown 6 px up and left and 3 px beyond its right and bottom edges, anchored to the
    * bottom-left corner of the screen.
    */
   private Node createCursor() {
      int[] fr = this.cursorIcon.getFrameBounds();
      Group container = new Group(fr[0] - 6, fr[1] - 6, fr[2] + 3 + 6, fr[3] + 3 + 6);
      container.setBackground(textColor);
      container.add(new Node(this.cursorIcon));
      container.tags[2] = 12037;
      container.listener = this;
      container.setLeft(0);
      container.setBottom(Engine.height);
      return container;
   }

   /**
    * Kills the previous page before adding the new one, so only one page layer exists; its top
    * sits at 12, just below the header bar.
    */
   private void showPage(int page) {
      if (this.currentLayer != null) {
         this.currentLayer.kill();
      }

      this.currentLayer = (Group)this.createPage(page);
      this.currentLayer.pos[0] = Engine.width / 2;
      this.currentLayer.setTop(12);
      this.currentLayer.depth = 10;
      this.addLayer(this.currentLayer);
   }

   /**
    * Also sets contentHeight, which update and updateScroll read for scrolling.
    */
   private Node createPage(int pageIndex) {
      Group link = new Group();
      String page = this.texts.elementAt(pageIndex).toString();
      Node item = null;
      if (this.mode != 8) {
         // Instructions pages start with a bold title such as "instructions (2/5)"; about pages
         // (mode 8) have none.
         Label s = new Label(this.getString("M_INSTRUCTIONS", "instructions") + " (" + (pageIndex + 1) + "/" + this.itemCount + ")");
         s.setFont(this.boldFont);
         s.setColor(textColors);
         item = new Node(new Graphic(s));
         item.setTop(0);
         link.add(item);
      }

      int start = 0;
      int end = 0;
      Vector vec = new Vector();

      // Each line drops the character just before its line break.
      while(start < page.length() && (end = page.indexOf("\n", start)) != -1) {
         // Example: "ab\r\ncd" yields "ab" and "cd"; any text after the last line break is added
         // whole below.
         vec.addElement(page.substring(start, end - 1));
         start = end + 1;
      }

      if (start < page.length()) {
         vec.addElement(page.substring(start, page.length()));
      }

      Enumeration e = vec.elements();
      int topY;
      if (item != null) {
         // Body lines start 12 px below the title, or at 0 when there is no title.
         topY = item.getBottom() + 12;
      } else {
         topY = 0;
      }

      while(e.hasMoreElements()) {
         String line = e.nextElement().toString();
         // Empty lines are skipped and add no space; each shown line starts 12 px below the one
         // before it.
         if (line.length() != 0) {
            Node lineItem;
            // A line wrapped in angle brackets is shown as a fixed placeholder label instead of
            // its text.
            if (line.startsWith("<") && line.endsWith(">")) {
               lineItem = new Node(new Graphic(new Label("undefined")));
            } else {
               Label text = new Label(line);
               text.setFont(this.plainFont);
               text.setColor(textColors);
               text.setWrapWidth(Engine.width - 24);
               lineItem = new Node(new Graphic(text));
            }

            lineItem.setTop(topY);
            link.add(lineItem);
            topY = lineItem.getBottom() + 12;
         }
      }

      this.contentHeight = topY;
      link.pack();
      return link;
   }

   protected void onShow() {
   }

   /**
    * Resets the viewport to the full screen and resets whichever GameScreen is live, the current
    * one or the suspended one, then repaints everything.
    */
   private void restoreClip() {
      Engine.instance.viewport = new int[]{0, 0, Engine.width, Engine.height};
      if (this.currentLayer instanceof GameScreen) {
         ((GameScreen)this.currentLayer).reset();
      } else if (this.suspendedScreen != null) {
         ((GameScreen)this.suspendedScreen).reset();
      }

      this.repaintAll();
   }

   /**
    * The current layer is killed only when no game is suspended, so a paused game survives when
    * the menu closes.
    */
   void closeLayers() {
      if (this.pauseLayer != null) {
         this.pauseLayer.kill();
      }

      this.pauseLayer = null;
      this.menuTimer = null;
      if (this.suspendedScreen == null && this.currentLayer != null) {
         this.currentLayer.kill();
      }

   }

   /**
    * Cached after the first load; if loading fails it stays null and the next call tries again.
    */
   private static Image loadOptionsImage() {
      if (optionsImage == null) {
         try {
            optionsImage = Engine.createImage("options.png");
         } catch (Exception e) {
         }
      }

      return optionsImage;
   }

   public static BitmapFont getGameFont() {
      if (gameFont == null) {
         loadFont();
      }

      return gameFont;
   }

   /**
    * Builds a fresh carousel from options.png, passing its full width and half its height; on any
    * exception pauseLayer keeps its previous value.
    */
   private final void createMenuLayer() {
      ItemCarousel highlight = null;

      try {
         Image opt = loadOptionsImage();
         Graphic so = new Graphic(opt, 0, 0, opt.getWidth(), opt.getHeight() / 2, 2, 16, 127);
         highlight = new ItemCarousel(this, so, getGameFont());
         highlight.tags[2] = 12050;
         highlight.setSpacing(4);
         highlight.setOffsetY(cursorHeight);
         highlight.setAlignment(cursorWidth);
         highlight.setFlags(cursorStyle);
         highlight.enablePadding(shadowOffset);
         highlight.setClipBounds(colorTable);
         this.pauseLayer = highlight;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns -1 for keys not in intValues; startGame uses this to look up the click sound.
    */
   public final int getIndex(String key) {
      return this.intValues.containsKey(key) ? ((Integer)this.intValues.get(key)).intValue() : -1;
   }

   /**
    * Order matters: icons and fonts come first, then loadSaveData, which restores sound, volume
    * and language before the first screen is chosen.
    */
   public void startGame() {
      this.setFrameRate(24);
      // Sound starts off; loadSaveData sets it from the saved data, or switches it on when no save
      // exists.
      Engine.soundOn = false;
      clickId = this.getIndex("click");
      this.arrowIcons = new Graphic[4];

      arrows: {
         Image arrowSource;
         try {
            arrowSource = Engine.createImage("arrows.png");
         } catch (Exception e) {
            // Without arrows.png every arrow becomes an empty Graphic, and cursorIcon stays unset.
            this.arrowIcons[3] = new Graphic();
            this.arrowIcons[1] = new Graphic();
            this.arrowIcons[0] = new Graphic();
            this.arrowIcons[2] = new Graphic();
            break arrows;
         }

         // With 10 px tiles: left at (0,0), right at (10,0), up at (0,10), down at (10,10), and
         // the cursor at (20,0).
         this.arrowIcons[1] = new Graphic(arrowSource, 0, 0, tileWidth, tileHeight, 1);
         this.arrowIcons[3] = new Graphic(arrowSource, tileWidth, 0, tileWidth, tileHeight, 1);
         this.arrowIcons[0] = new Graphic(arrowSource, 0, tileHeight, tileWidth, tileHeight, 1);
         this.arrowIcons[2] = new Graphic(arrowSource, tileWidth, tileHeight, tileWidth, tileHeight, 1);
         this.cursorIcon = new Graphic(arrowSource, tileWidth << 1, 0, tileWidth, tileHeight, 1);
      }

      loadFont();
      // Text width for menu labels is (width / 5) << 2, about four fifths of the screen; a 176 px
      // screen gives 35 * 4 = 140.
      menuFont = new ItemStyle(-1, 3, 26, Engine.width / 5 << 2);
      this.highscores = new HighscoreTable(this, 1, 10);
      this.loadSaveData();
      if (moreGamesEnabled) {
         String gmgMode = Engine.getMIDlet().getAppProperty("GMG-Mode");
         this.gmgUrl = Engine.getMIDlet().getAppProperty("GMG-URL");
         if (gmgMode == null || this.gmgUrl == null || gmgMode.toLowerCase().equals("off")) {
            moreGamesEnabled = false;
         }
      }

      if (moreGamesEnabled) {
         ++optionCount;
      }

      // Without a Default-Language attribute the player picks a language first; otherwise its
      // suffix is built from the attribute and the second splash shows at once.
      if (Engine.getMIDlet().getAppProperty("Default-Language") == null) {
         this.setScreen((byte)16);
         if (this.isWide()) {
            this.showLandscapeWarning();
         }

      } else {
         this.languageSuffix = "_" + Engine.getMIDlet().getAppProperty("Default-Language");
         this.setScreen((byte)2);
         if (this.isWide()) {
            this.showLandscapeWarning();
         }

      }
   }

   /**
    * First completes any requested transition, then handles repeated keys: menu items in mode 11,
    * or scrolling in the text viewers (modes 4 and 8).
    */
   public final void update() {
      if (this.transitionPending) {
         // The score comes from the suspended game if there is one, otherwise from the current
         // layer, which is then treated as the game.
         if (this.suspendedScreen == null) {
            this.suspendedScreen = this.currentLayer;
         }

         int score = ((GameScreen)this.suspendedScreen).getProgress();
         this.updateScore(score);
         if (this.pauseLayer != null) {
            this.pauseLayer.kill();
         }

         this.suspendedScreen.kill();
         this.removeLayer(this.suspendedScreen);
         this.suspendedScreen = null;
         this.currentLayer = null;
         this.transitionPending = false;
         // A score that fits the table starts name entry (mode 14); otherwise the menu is rebuilt
         // and the mode chosen by returnToScores.
         if (this.highscores.canInsert(this.recordSlot, score, false)) {
            this.playClick();
            this.mode = 14;
            this.highscores.startEntry(this.recordSlot, score);
         } else {
            this.setScreen((byte)3);
            if (!this.returnToScores) {
               this.mode = 11;
            } else {
               this.mode = 10;
            }

            this.returnToScores = false;
         }
      }

      if (this.mode != 4 && this.mode != 8) {
         // While isKeyDown reports 1 or 6 and a menu choice has been made, the key is passed to
         // handleKey again on every update.
         if (this.mode == 11 && lastChoice > -1) {
            if (this.isKeyDown(1)) {
               this.handleKey(1);
            } else if (this.isKeyDown(6)) {
               this.handleKey(6);
            }
         }
      } else {
         Node s = this.currentLayer;
         if (this.isKeyDown(1) || this.isKeyDown(50)) {
            // Scrolls only when the page is taller than the screen minus the two 12 px bars; each
            // update moves it 12 px, with the top clamped at 12. On a 220 px screen with 300 px of
            // content, the lowest top is 220 - 12 - 300 = -92.
            if (this.contentHeight > Engine.height - 24) {
               if (s.getBounds()[1] < 12) {
                  s.setTop(Math.min(s.getBounds()[1] + 12, 12));
               }
            }
         } else if ((this.isKeyDown(6) || this.isKeyDown(56)) && this.contentHeight > Engine.height - 24 && s.getBounds()[1] + this.contentHeight > Engine.height - 12) {
            s.setTop(Math.max(s.getBounds()[1] - 12, Engine.height - 12 - this.contentHeight));
         }
      }

   }

   /**
    * Yes sits bottom-right with tag 25071 and no bottom-left with tag 25072; handleKey in modes 12
    * and 17 acts on the answer.
    */
   private void showConfirm(String question) {
      this.mode = 12;
      this.questionLayer = new Group(0, 0, Engine.width, Engine.height);
      highlightColor = new int[]{255, 225, 0};
      textColor = new int[]{0, 97, 198};
      shadowColor = new int[]{0, 97, 198};
      createDialog(this.questionLayer, question, (short)0, 0);
      Node confirmItem = null;
      // With showPrefix set, each answer label starts with "# " or "* ".
      String text = showPrefix ? "# " + this.getString("M_YES", "yes") : this.getString("M_YES", "yes");
      confirmItem = createDialog(this.questionLayer, text, (short)0, 0);
      confirmItem.setBottom(Engine.height);
      confirmItem.setRight(Engine.width);
      confirmItem.tags[2] = 25071;
      confirmItem.listener = this;
      text = showPrefix ? "* " + this.getString("M_NO", "no") : this.getString("M_NO", "no");
      Node noItem = createDialog(this.questionLayer, text, (short)0, 0);
      noItem.setBottom(Engine.height);
      noItem.setLeft(0);
      noItem.tags[2] = 25072;
      noItem.listener = this;
      this.addLayer(this.questionLayer);
   }

   private boolean isWide() {
      return isWideScreen(this.getWidth(), this.getHeight());
   }

   /**
    * The width has to exceed the height by more than 12 px: 220x176 counts as wide, 180x176 does
    * not.
    */
   private static boolean isWideScreen(int w, int h) {
      return w > h + 12;
   }

   /**
    * Saves the clip and the current mode, clears flag 1024 on the live layers and covers the
    * screen; in mode 15 handleKey ignores every key.
    */
   private void showLandscapeWarning() {
      this.savedClip = Engine.clip;
      Engine.clip = new int[]{0, 0, Engine.width, Engine.height};
      Engine.instance.clipValid = false;
      if (this.currentLayer != null) {
         this.currentLayer.setFlag(1024, false);
      }

      if (this.pauseLayer != null) {
         this.pauseLayer.setFlag(1024, false);
      }

      this.modeBeforeLandscape = this.mode;
      this.mode = 15;
      this.sizeWarnLayer = new Group(0, 0, Engine.width, Engine.height);
      this.sizeWarnLayer.setBackground(Engine.frameColor);
      createDialog(this.sizeWarnLayer, this.getString("M_LANDSCAPE", "Landscape mode not supported."), (short)0, 0);
      this.addLayer(this.sizeWarnLayer);
   }

   public final void quitApp() {
      Engine.getMIDlet().notifyDestroyed();
   }

   /**
    * Only shows the warning on a wide size and only leaves it when height >= width, so sizes in
    * between (such as 180x176) change nothing.
    */
   public void sizeChanged(int w, int h) {
      if (isWideScreen(w, h) && this.mode != 15) {
         this.showLandscapeWarning();
      } else if (h >= w && this.mode == 15) {
         Engine.clip = this.savedClip;
         Engine.instance.clipValid = false;
         this.restoreClip();
         this.mode = this.modeBeforeLandscape;
         if (this.currentLayer != null) {
            this.currentLayer.setFlag(1024, true);
         }

         if (this.pauseLayer != null) {
            this.pauseLayer.setFlag(1024, true);
         }

         this.sizeWarnLayer.kill();
         this.sizeWarnLayer = null;
         // A warning that came up during a splash skips the rest of the splash and goes straight
         // to the menu.
         if (this.mode == 1 || this.mode == 2) {
            this.currentLayer.listener = null;
            this.currentLayer.kill();
            this.resetClip();
            this.currentLayer.flush();
            this.setScreen((byte)3);
            return;
         }

         if (this.currentLayer instanceof GameScreen) {
            ((GameScreen)this.currentLayer).reset();
         }
      }

   }

   /**
    * Outside splash and game modes, with no game suspended, this only plays a click; otherwise it
    * restores the viewport and silences audio unless a game is still running.
    */
   public final void resume() {
      if (this.mode != 0 && this.mode != 7 && this.mode != 20 && this.mode != 2 && this.mode != 1 && this.suspendedScreen == null) {
         this.playClick();
      } else {
         this.restoreClip();
         if (this.currentLayer == null || !(this.currentLayer instanceof GameScreen) || ((GameScreen)this.currentLayer).isDone()) {
            Engine.audio.stopAll();
         }

      }
   }

   /**
    * The menu is forced over the screen only when the current layer is not a running GameScreen.
    */
   public final void pause() {
      this.haltLoop();
      Engine.audio.stopAll();
      if (!(this.currentLayer instanceof GameScreen) || ((GameScreen)this.currentLayer).isDone()) {
         this.setSuspended(true);
      }
   }

   /**
    * With true, a running game (mode 7 or 20, nothing suspended) is parked in suspendedScreen and
    * the menu is shown; in every other case audio is only stopped.
    */
   public final void setSuspended(boolean suspend) {
      if (suspend) {
         if (this.suspendedScreen != null || this.mode != 7 && this.mode != 20) {
            Engine.audio.stopAll();
         } else {
            System.gc();
            this.savedClip = Engine.clip;
            Engine.clip = new int[]{0, 0, Engine.width, Engine.height};
            Engine.instance.clipValid = false;
            Engine.audio.stopAll();
            ((GameScreen)this.currentLayer).setActive(true);
            this.currentLayer.setFlag(1024, false);
            this.suspendedScreen = this.currentLayer;
            this.currentLayer = null;
            this.showMainMenu();
         }
      } else {
         // Resuming expects suspendedScreen to be set: it kills the menu, restores the saved clip,
         // puts the game back as the current layer and sets mode 7.
         if (this.pauseLayer != null) {
            this.pauseLayer.kill();
         }

         Engine.clip = this.savedClip;
         Engine.instance.clipValid = false;
         this.suspendedScreen.setFlag(1024, true);
         this.currentLayer = this.suspendedScreen;
         this.restoreClip();
         super.halted = false;
         ((GameScreen)this.currentLayer).setActive(false);
         this.suspendedScreen = null;
         this.mode = 7;
      }

   }

   /**
    * Timer ticks reach only the game layer; every other mode ignores them.
    */
   public final void handleTimer(int code) {
      switch(this.mode) {
      case 7:
      case 20:
         this.currentLayer.onTimer();
         break;
      default:
         break;
      }
   }

   public final void handleKey(int key) {
      int action = this.getGameAction(key);
      switch(this.mode) {
      // During a splash any key skips to the next screen: from mode 1 to the second splash, from
      // mode 2 to the menu.
      case 1:
         this.removeLayer(this.currentLayer);
         this.resetClip();
         this.setScreen((byte)2);
         return;
      case 2:
         this.removeLayer(this.currentLayer);
         this.resetClip();
         this.setScreen((byte)3);
         return;
      case 3:
      case 10:
         ((SelectScreen)null).handleKey(key);
         break;
      case 4:
      case 8:
         switch(action) {
         case 1:
         case 6:
         case 50:
         case 56:
            return;
         case 2:
         case 52:
            // Pages wrap around: pressing back on page 0 of 5 shows page 4, and pressing forward
            // on page 4 shows page 0.
            if (this.selectedIndex == 0) {
               this.selectedIndex = this.itemCount - 1;
            } else {
               --this.selectedIndex;
            }

            this.showPage(this.selectedIndex);
            this.updateScroll();
            return;
         case 5:
         case 54:
            if (this.selectedIndex == this.itemCount - 1) {
               this.selectedIndex = 0;
            } else {
               ++this.selectedIndex;
            }

            this.showPage(this.selectedIndex);
            this.updateScroll();
            return;
         // Any other action closes the viewer, freeing its layers, then returns either to the menu
         // screen or to the menu over the suspended game.
         default:
            if (this.currentLayer != null) {
               this.currentLayer.kill();
            }

            this.setBackground(savedBackground);
            this.listLayer.clear();
            this.listLayer.kill();
            this.menuLayer.kill();
            this.listLayer = null;
            this.selectScreen = null;
            System.gc();
            this.backgroundLayer.kill();
            if (this.suspendedScreen == null) {
               this.setScreen((byte)3);
            } else {
               this.suspendedScreen.show();
               this.restoreClip();
               this.showMainMenu();
            }

            return;
         }
      case 7:
      case 20:
         // One key pauses the game; every other key goes to the game layer.
         if (key != 48 && action != 48) {
            this.currentLayer.handleKey(key);
         } else {
            this.pause();
         }
         return;
      case 11: {
         ItemCarousel menu = (ItemCarousel)this.pauseLayer;
         // When the selected menu item has id 8 (sound), actions 2 and 5 change the volume by 10
         // before the carousel also gets the key.
         if (menu.getSelectedId() == 8) {
            switch(action) {
            case 2:
               volume -= 10;
               // Dropping to 0 switches sound off; the label shows volume / 10, so 70 reads
               // "volume: 7". Every change is saved at once.
               if (volume <= 0) {
                  volume = 0;
                  Engine.soundOn = false;
                  menu.setItemText(8, (Graphic)null, this.getString("M_SOUND_IS_OFF", "sound is off"));
                  Engine.audio.stopAll();
                  this.saveData();
                  return;
               }

               menu.setItemText(8, (Graphic)null, this.getString("M_VOLUME", "volume") + ": " + volume / 10);
               Engine.audio.setVolume(volume);
               this.saveData();
               break;
            case 5:
               volume += 10;
               if (volume > 100) {
                  volume = 100;
               }

               boolean wasOn = Engine.soundOn;
               Engine.soundOn = true;
               // Turning sound back on from the menu plays a click so the new level can be heard,
               // but not while a game is suspended.
               if (!wasOn && this.suspendedScreen == null) {
                  this.playClick();
               }

               menu.setItemText(8, (Graphic)null, this.getString("M_VOLUME", "volume") + ": " + volume / 10);
               Engine.audio.setVolume(volume);
               this.saveData();
               break;
            default:
               break;
            }
         }

         this.pauseLayer.handleKey(key);
         return;
      }
      case 12:
      case 17:
         // Action 15 or keys 42 and 49 mean no and return to the menu; action 17 or keys 35 and 51
         // mean yes; any other key is ignored.
         if (action != 15 && key != 42 && key != 49) {
            if (action == 17 || key == 35 || key == 51) {
               // In the quit dialog (mode 12) yes exits; in the more-games dialog (mode 17) yes
               // first opens gmgUrl, showing an error dialog if that fails, then exits.
               if (this.mode == 12) {
                  this.exitApp();
                  return;
               }

               boolean failed = false;

               try {
                  Engine.getMIDlet().platformRequest(this.gmgUrl);
                  Engine.audio.stopAll();
               } catch (ConnectionNotFoundException e) {
                  e.getMessage();
                  failed = true;
               } catch (Throwable e) {
                  e.printStackTrace();
                  failed = true;
               }

               if (failed) {
                  createDialog(this.getRoot(), this.getString("M_CONNECTION_ERROR", "Connection Error"), (short)0, 36);
               }

               this.exitApp();
               this.mode = 11;
               return;
            }
            break;
         }

         this.questionLayer.kill();
         this.showMainMenu();
         return;
      case 13:
         this.closeHighscores();
         return;
      case 14:
         this.highscores.handleKey(key);
         return;
      case 15:
         return;
      case 16:
         // Up and down wrap around the language list; action 8 saves the choice, drops the menu,
         // reloads properties for the new suffix and shows the second splash.
         if (action == 1) {
            --this.languageIndex;
            if (this.languageIndex < 0) {
               this.languageIndex = this.languageItems.size() - 1;
            }

            this.selectLanguageAt(this.languageIndex);
         } else if (action == 6) {
            ++this.languageIndex;
            if (this.languageIndex == this.languageItems.size()) {
               this.languageIndex = 0;
            }

            this.selectLanguageAt(this.languageIndex);
         } else if (action == 8) {
            this.saveData();
            this.currentLayer.kill();
            this.getRoot().remove(this.currentLayer);
            this.languageItems = null;
            this.highlightSprite = null;
            System.gc();
            this.loadProperties(true);
            this.setScreen((byte)2);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Clears the whole root before rebuilding the menu, then forces mode 11 over the mode setScreen
    * recorded.
    */
   private void closeHighscores() {
      this.highscoreLayer.flush();
      this.highscoreLayer.kill();
      this.highscoreLayer = null;
      this.getRoot().clear();
      this.setScreen((byte)3);
      this.mode = 11;
   }

   /**
    * Widens the shared clip array to the full screen in place and marks it invalid so the engine
    * applies it again.
    */
   private final void resetClip() {
      Engine.clip[0] = 0;
      Engine.clip[1] = 0;
      Engine.clip[2] = Engine.width;
      Engine.clip[3] = Engine.height;
      super.clipValid = false;
   }

   /**
    * Tag 1 releases splash_1.png and moves to the second splash; tag 2 releases splash_2.png and
    * moves to the menu. Both reset the clip that the splash narrowed.
    */
   public final void onShow(Item item) {
      switch(item.tags[2]) {
      case 1:
         this.resetClip();
         this.currentLayer.setBackground((int[])null);
         this.currentLayer.flush();
         Engine.releaseImage("splash_1.png");
         this.setScreen((byte)2);
         return;
      case 2:
         this.resetClip();
         this.currentLayer.flush();
         Engine.releaseImage("splash_2.png");
         this.setScreen((byte)3);
         break;
      default:
         break;
      }

   }

   public final boolean onTick(Item item) {
      return true;
   }

   public final boolean onInput(Item item, int x, int y) {
      return true;
   }

   /**
    * The scroll arrows blink only when the page overflows the area between the two 12 px bars;
    * otherwise they are hidden.
    */
   private final void updateScroll() {
      if (this.contentHeight > Engine.height - 24) {
         this.menuLayer.setState(SelectScreen.blinking);
      } else {
         this.menuLayer.hide();
      }

   }

   /**
    * Dispatches on the tag of the item that sent the command: 12050 is the main-menu carousel,
    * 12052 the highscore table, and 14 and 16 the components set up in initComponent.
    */
   public final void onCommand(Item item, int value) {
      switch(item.tags[2]) {
      case 12050:
         this.handleOption(value);
         return;
      case 12052:
         this.closeHighscores();
         return;
      case 16:
         switch(value) {
         case 18:
            Rect cell = ((Graphic)null).getCell();
            int index = 0;

            while(index < ((Object[])null).length && null != cell) {
               ++index;
            }

            item.setState(0);
            this.handleOption(index);
            break;
         default:
            break;
         }
         return;
      case 14:
         switch(value) {
         case 15:
            item.setState(0);
            this.showMainMenu();
            return;
         default:
            return;
         }
      default:
         break;
      }

   }

   /**
    * Selection numbers are the ids that showMainMenu passes to addItem: 0 new game, 1 continue, 2
    * instructions, 5 exit, 7 about, 9 highscores, 10 more games; 8 toggles sound.
    */
   private void handleOption(int selection) {
      // Mode 18 is only temporary; each branch either sets its own mode or calls something that
      // does.
      this.mode = 18;
      switch(selection) {
      case 0:
         this.closeLayers();
         this.setScreen((byte)7);
         return;
      case 1:
         // With no suspended game, continue starts screen 20 on a new game layer; with one, it
         // resumes that game directly.
         if (this.suspendedScreen == null) {
            this.closeLayers();
            this.setScreen((byte)20);
            return;
         }

         this.returnToScores = false;
         this.setSuspended(false);
         return;
      case 2:
         if (this.suspendedScreen == null) {
            this.closeLayers();
         } else {
            this.pauseLayer.kill();
         }

         this.setScreen((byte)4);
         return;
      case 3:
         Engine.soundOn = false;
         Engine.audio.stopAll();
         ((Graphic)null).getFrames()[((Graphic)null).getFrame()] = null;
         ((SelectionListener)this.pauseLayer).onCommand((Node)null, 12051);
         this.mode = 11;
         this.saveData();
         return;
      case 4:
         // With a suspended game, this choice ends it and resumes it with returnToScores set, so
         // the next transition in update lands in mode 10.
         if (this.suspendedScreen != null) {
            this.returnToScores = true;
            ((GameScreen)this.suspendedScreen).endGame();
            Node sus = this.suspendedScreen;
            this.setSuspended(false);
            sus.setFlag(1024, false);
            return;
         }

         this.scrollPos = 0;
         this.pauseLayer.kill();
         this.mode = 10;
         ((SelectScreen)null).restore();
         return;
      case 5:
         this.returnToScores = false;
         // With a suspended game, exit ends the game and resumes it so it finishes through update;
         // without one, it asks whether to quit.
         if (this.suspendedScreen != null) {
            ((GameScreen)this.suspendedScreen).endGame();
            Node sus = this.suspendedScreen;
            this.setSuspended(false);
            sus.setFlag(1024, false);
            return;
         }

         this.showConfirm(this.getString("M_QUIT", "Are you sure you want to quit?"));
         break;
      case 6:
         Engine.soundOn = true;
         ((Graphic)null).getFrames()[((Graphic)null).getFrame()] = null;
         ((SelectionListener)this.pauseLayer).onCommand((Node)null, 12051);
         this.mode = 11;
         this.saveData();
         if (!(this.currentLayer instanceof GameScreen) && this.suspendedScreen == null) {
            this.playClick();
            return;
         }
         break;
      case 7:
         if (this.suspendedScreen == null) {
            this.closeLayers();
         } else {
            this.pauseLayer.kill();
         }

         this.setScreen((byte)8);
         return;
      // Item 8 toggles sound; switching it on lifts a volume below 10 to 10, so the label reads at
      // least "volume: 1".
      case 8:
         if (Engine.soundOn) {
            ((ItemCarousel)this.pauseLayer).setItemText(8, (Graphic)null, this.getString("M_SOUND_IS_OFF", "sound is off"));
            Engine.soundOn = false;
            Engine.audio.stopAll();
         } else {
            if (volume < 10) {
               volume = 10;
            }

            ((ItemCarousel)this.pauseLayer).setItemText(8, (Graphic)null, this.getString("M_VOLUME", "volume") + ": " + volume / 10);
            Engine.soundOn = true;
            if (this.suspendedScreen == null) {
               this.playClick();
            }
         }

         this.saveData();
         this.mode = 11;
         return;
      case 9:
         this.closeLayers();
         this.setScreen((byte)13);
         return;
      case 10:
         String question = this.getString("M_GMG", "Are you sure you want to quit the application to get more games?");
         this.showConfirm(question);
         this.mode = 17;
         return;
      default:
         break;
      }

   }

   /**
    * Rebuilds the carousel from scratch each time; new game and highscores appear only when no
    * game is suspended, instructions and about depend on showInstructions, and exit always
    * appears.
    */
   public final void showMainMenu() {
      this.createMenuLayer();
      Graphic[] icons = this.loadMenuIcons();
      ItemCarousel highlight = (ItemCarousel)this.pauseLayer;
      if (this.suspendedScreen == null) {
         highlight.addItem(this.getString("M_NEW_GAME", "new game"), icons[0], 0);
      }

      highlight.addItem(this.getString("M_CONTINUE_GAME", "continue game"), icons[1], 1);
      if (showInstructions || this.suspendedScreen == null) {
         highlight.addItem(this.getString("M_INSTRUCTIONS", "instructions"), icons[2], 2);
      }

      if (this.suspendedScreen == null) {
         highlight.addItem(this.getString("M_HIGHSCORES", "highscores"), icons[7], 9);
      }

      if (aboutEnabled && (showInstructions || this.suspendedScreen == null)) {
         highlight.addItem(this.getString("M_ABOUT_GAME", "about game"), icons[4], 7);
      }

      highlight.addItem(this.getString("M_EXIT_GAME", "exit game"), icons[5], 5);
      if (moreGamesEnabled) {
         highlight.addItem(this.getString("M_GET_MORE_GAMES", "get more games"), icons[5], 10);
      }

      // A positive lastChoice preselects that item; 0 and -1 keep the carousel's default
      // selection.
      if (lastChoice > 0) {
         highlight.select(lastChoice);
      }

      highlight.pos[0] = Engine.width / 2;
      highlight.animateTo(2, bottomY);
      highlight.enableExit(2);
      this.mode = 11;
      this.addLayer(this.pauseLayer);
   }

   /**
    * Built once and cached; the array has optionCount entries, so index 7 used by showMainMenu
    * needs optionCount of at least 8.
    */
   private Graphic[] loadMenuIcons() {
      if (this.optionIcons == null) {
         this.optionIcons = new Graphic[optionCount];

         try {
            Engine.createImage("options.png");

            for(int index = 0; index < optionCount; ++index) {
               this.optionIcons[index] = new Graphic();
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return this.optionIcons;
   }

   /**
    * Resolves the name against the classpath of Engine.instance's class, so a leading "/" means a
    * path from the JAR root.
    */
   public static InputStream getResourceAsStream(String name) {
      return Engine.instance.getClass().getResourceAsStream(name);
   }

   /**
    * Reads full chunks of bufferSize until one comes back shorter; 2500 bytes read as 1024, 1024
    * and 452, while exactly 2048 bytes need a third read that returns 0. The stream is closed
    * afterwards.
    */
   public static byte[] readAllBytes(InputStream stream) {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[bufferSize];

         int count;
         do {
            count = readFully(stream, buffer, bufferSize);
            out.write(buffer, 0, count);
         } while(count >= bufferSize);

         stream.close();
         return out.toByteArray();
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Keeps reading until the buffer holds length bytes or the stream ends; an exception ends the
    * loop and returns the bytes read so far.
    */
   private static int readFully(InputStream stream, byte[] buffer, int length) {
      int bytes = 0;

      try {
         while(bytes < length) {
            int value = stream.read(buffer, bytes, length - bytes);
            if (value >= 0) {
               bytes += value;
               continue;
            }

            if (value < 0) {
               return bytes;
            }
         }

         return bytes;
      } catch (Exception e) {
         return bytes;
      }
   }

   /**
    * The file holds UTF key and value pairs ending with an empty key. Keys ending in "_ML" are
    * kept with that ending removed, keys ending in the language suffix are kept only on a
    * localized load, and the values of all other keys are read and skipped.
    */
   private void loadProperties(boolean localized) {
      DataInputStream dp = new DataInputStream(getResourceAsStream("/properties.txt"));

      try {
         while(true) {
            String key = dp.readUTF();
            if (key.length() == 0) {
               dp.close();
               if (localized) {
                  this.propertiesLoaded = true;
               }

               return;
            }

            if (localized && key.endsWith(this.languageSuffix) || key.endsWith("_ML")) {
               // Removes the last three characters, so "TITLE_ML" is stored as "TITLE".
               if (key.endsWith("ML")) {
                  key = key.substring(0, key.length() - 3);
               }

               String value = dp.readUTF();
               this.properties.put(key, value);
               continue;
            }

            dp.readUTF();
         }
      } catch (Exception e) {
         // A read error ends the load the same way the empty key does; whatever was stored before
         // it stays.
         if (localized) {
            this.propertiesLoaded = true;
         }

      }
   }

   /**
    * Returns fallback when the key is missing or maps to "", which is what lookupProperty caches
    * for misses.
    */
   public final String getString(String key, String fallback) {
      String name;
      if (this.languageSuffix == null) {
         name = this.lookupProperty(key, false);
      } else {
         name = this.lookupProperty(key, true);
      }

      return name != null && name.length() > 0 ? name : fallback;
   }

   public final String getProperty(String key) {
      String label;
      if (this.languageSuffix == null) {
         label = this.lookupProperty(key, false);
      } else {
         label = this.lookupProperty(key, true);
      }

      return label;
   }

   /**
    * Creates the table on first use and loads it, then calls itself again. On a miss before a
    * localized load has finished, it reloads the file once; if the key is still missing it stores
    * "" so later misses skip the reload.
    */
   private String lookupProperty(String name, boolean localized) {
      String key = name;
      if (localized) {
         key = key + this.languageSuffix;
      }

      if (this.properties == null) {
         this.properties = new Hashtable();
         this.loadProperties(localized);
         return this.lookupProperty(name, localized);
      } else {
         String value;
         if ((value = (String)this.properties.get(key)) == null && !this.propertiesLoaded) {
            this.loadProperties(localized);
            if ((value = (String)this.properties.get(key)) != null) {
               return value;
            } else {
               this.properties.put(key, "");
               return "";
            }
         } else {
            return value;
         }
      }
   }

   public final Tutorial createTutorial() {
      Tutorial tutorial = new Tutorial(this);
      tutorial.setStep(1);
      return tutorial;
   }

   public static void playSoundEffect(int sound, int loops) {
      Engine.audio.play(sound, loops);
   }

   public abstract GameScreen createGameLoop();

   public abstract String getSaveName();

   /**
    * Keeps the best score in the current slot and saves when it improves. During a game the result
    * says whether the live progress fits the highscore table; otherwise it is true only for a new
    * best: with 500 stored, 400 returns false and 600 returns true.
    */
   public final boolean updateScore(int score) {
      if (this.currentLayer instanceof GameScreen) {
         boolean isNewHigh = this.highscores.canInsert(this.recordSlot, ((GameScreen)this.currentLayer).getProgress(), false);
         if (this.scores[this.recordSlot] < score) {
            this.scores[this.recordSlot] = score;
            this.saveData();
         }

         return isNewHigh;
      }

      if (this.scores[this.recordSlot] >= score) {
         return false;
      }

      this.scores[this.recordSlot] = score;
      this.saveData();
      return true;
   }

   /**
    * Record layout: one int score, a boolean sound flag, an int volume and a short language id;
    * saveData writes the same fields in the same order, so both must change together.
    */
   private void loadSaveData() {
      RecordStore record = null;
      this.scores = new int[1];

      try {
         // The store is opened without creating it, so on a first run this throws and the catch
         // switches sound on, leaving the score at 0 and the other fields at their defaults.
         record = RecordStore.openRecordStore("save_game", false);
         RecordEnumeration records = record.enumerateRecords(null, null, false);
         int recordId = records.nextRecordId();
         byte[] data = record.getRecord(recordId);
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

         for(int i = 0; i < 1; ++i) {
            this.scores[0] = stream.readInt();
         }

         Engine.soundOn = stream.readBoolean();
         volume = stream.readInt();
         Engine.audio.setVolume(volume);
         this.languageId = stream.readShort();
         record.closeRecordStore();
         stream.close();
         record = null;
         System.gc();
      } catch (Exception e) {
         Engine.soundOn = true;
      }

      if (record != null) {
         try {
            record.closeRecordStore();
         } catch (Exception e) {
         }
      }

   }

   /**
    * Deletes every existing record before adding the new one, so the store keeps a single record
    * that loadSaveData reads as the first in its enumeration. Returns false on any record-store
    * error.
    */
   private boolean saveData() {
      RecordStore record = null;

      try {
         record = RecordStore.openRecordStore("save_game", true);
         ByteArrayOutputStream bo = new ByteArrayOutputStream();
         DataOutputStream stream = new DataOutputStream(bo);

         for(int i = 0; i < 1; ++i) {
            stream.writeInt(this.scores[0]);
         }

         stream.writeBoolean(Engine.soundOn);
         stream.writeInt(volume);
         stream.writeShort(this.languageId);
         stream.close();
         byte[] data = bo.toByteArray();
         RecordEnumeration records = record.enumerateRecords(null, null, false);

         while(records.hasNextElement()) {
            record.deleteRecord(records.nextRecordId());
         }

         record.addRecord(data, 0, data.length);
         bo.close();
         record.closeRecordStore();
         record = null;
         return true;
      } catch (Exception e) {
         if (record != null) {
            try {
               record.closeRecordStore();
            } catch (Exception closeError) {
            }
         }

         return false;
      }
   }

   public void playClick() {
      playSoundEffect(clickId, 1);
   }

   /**
    * Builds a dialog with the default 4 px insets on every side.
    */
   public static Node createDialog(Group parent, String text, short id, int timeout) {
      return createDialog(parent, text, id, timeout, (int[])null);
   }

   public static Node createDialog(Group parent, String text, short id, int timeout, int[] insets) {
      // The text area is 7/8 of the parent's width, rounded down at each step: a 176 px parent
      // gives 176 / 8 * 7 = 154.
      int width = parent.getBounds()[2] / 8 * 7;
      Group dialog = new Group();
      ItemStyle font = new ItemStyle(-1, 3, 26, width);
      Rect container = new ItemLabel(gameFont, font, text, insets == null ? new int[]{4, 4, 4, 4} : insets);
      container.setColor(textColor);
      dialog.add(new Node(new Graphic(container)));
      dialog.pos[0] = Engine.width / 2;
      dialog.pos[1] = Engine.height / 2;
      // The dialog is centered on the screen, but its top never rises above y = 6.
      if (dialog.getBounds()[1] < 6) {
         dialog.setTop(6);
      }

      int[] bounds = container.box;
      Rect border = new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
      border.filled = false;
      border.setColor(highlightColor);
      dialog.add(new Node(new Graphic(border)));
      Rect shadow = new Rect(bounds[0] - 1, bounds[1] - 1, bounds[2] + 2, bounds[3] + 2);
      shadow.filled = false;
      shadow.setColor(Engine.frameColor);
      dialog.add(new Node(new Graphic(shadow)));
      // A timeout of 0 or less means the dialog stays until something removes it.
      if (timeout > 0) {
         dialog.setTimeout((short)timeout);
      }

      dialog.tags[2] = id;
      // The parent becomes the dialog's listener only when it implements SelectionListener.
      if (parent instanceof SelectionListener) {
         dialog.listener = (SelectionListener)parent;
      }

      parent.add(dialog);
      return dialog;
   }

   /**
    * A failed load prints the trace and leaves gameFont null, so getGameFont will try again on its
    * next call.
    */
   private static void loadFont() {
      try {
         gameFont = new BitmapFont("/TeachersPetBold8px.gfnt");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static BitmapFont getFont() {
      return getGameFont();
   }

   private static int[] getTextColors() {
      return defaultTextColors;
   }

   private static int[] getBgColors() {
      return defaultBgColors;
   }

   public static int[] getShadowColors() {
      return textColor;
   }

   /**
    * Writes a single zero byte as record 1 of the subclass's store; if record 1 does not exist
    * yet, the exception is swallowed and nothing is written.
    */
   public final void createSaveRecord() {
      try {
         RecordStore record = RecordStore.openRecordStore(this.getSaveName(), true);
         record.setRecord(1, new byte[1], 0, 1);
         record.closeRecordStore();
      } catch (Exception e) {
      }

   }

   public final void saveBytes(byte[] data) throws RecordStoreException {
      writeRecord(this.getSaveName(), data);
   }

   /**
    * Replaces record 1, or adds a record when record 1 is missing; in a new store the first record
    * added gets id 1, which openRecordStream reads.
    */
   public static void writeRecord(String name, byte[] data) throws RecordStoreException {
      RecordStore record = RecordStore.openRecordStore(name, true);

      try {
         record.setRecord(1, data, 0, data.length);
      } catch (InvalidRecordIDException e) {
         record.addRecord(data, 0, data.length);
      }

      record.closeRecordStore();
   }

   public final DataInputStream openSaveStream() throws RecordStoreException {
      return openRecordStream(this.getSaveName());
   }

   /**
    * Opens the store without creating it, so a missing store or record throws to the caller; the
    * bytes are copied out before the store is closed.
    */
   public static DataInputStream openRecordStream(String name) throws RecordStoreException {
      RecordStore record = RecordStore.openRecordStore(name, false);
      byte[] data = record.getRecord(1);
      record.closeRecordStore();
      return new DataInputStream(new ByteArrayInputStream(data));
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the original Throwable is thrown as it is; the
      // RuntimeException return type lets callers write "throw rethrow(...)", as readAllBytes
      // does.
      throw (T)thrown;
   }
}

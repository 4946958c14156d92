/*
 * Runs a manufacturing display test and a hidden games menu. The test fills the screen with one
 * solid colour, or with a Chameleon whose hue follows the scroll wheel. The Extras button stays
 * invisible until it is pressed three times in quick succession, and then opens screens for Tetris
 * and Nibbles. In the Tetris code, TetrisScreen builds the menus and turns buttons, keys and wheel
 * events into calls on a Tetris component, which owns the game state, two timers and a vector of
 * every Piece on the board. Each timer tick moves the active piece down or, when it cannot move,
 * breaks it into 1x1 blocks, clears full rows and updates score and level.
 */
package britevan.manufacturing;

import britevan.gui.BorderWrapper;
import britevan.gui.GlobalKeyManager;
import britevan.gui.Glue;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.WrappedTimer;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.html.HTMLRenderer;
import britevan.gui.html.HTMLScreen;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.ScreenButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.manufacturing.snake.SnakeScreen;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.Random;
import java.util.Vector;

import javax.swing.JComponent;

public class DisplayTestScreen extends Screen
{
	/**
	 * Sets up two menus and shows the test instructions as HTML inside a bordered wrapper as the
	 * main display.
	 */
	public void installScreen(ScreenManager screenManager)
	{
		super.installScreen(screenManager);
		screenManager.installLeftMenu(createLeftMenu());
		screenManager.installRightMenu(createRightMenu());
		HTMLRenderer hr = new HTMLRenderer();
		hr.setText(Text.Display_Test_HTMLMessage);
		BorderWrapper bw = new BorderWrapper(hr, HTMLScreen.BORDER_CONFIG, true);
		screenManager.installDisplay(bw);
	}

	private Menu createLeftMenu()
	{
		// Both buttons open a Chameleon, starting at brightness 0.5 and 1.0 respectively.
		return new Menu(Text.Display_Test, new MenuItem[]{ createChameleonTestButton(Text.Custom_n_Half_n_Brightness, 0.5f), createChameleonTestButton(Text.Custom_n_Full_n_Brightness, 1.0f) });
	}

	private Menu createRightMenu()
	{
		// Five solid-colour buttons come first, then a null entry, then the Back button at the end
		// of the menu.
		return new Menu("", new MenuItem[]{ createColorTestButton(Text.White, Color.white), createColorTestButton(Text.Black, Color.black), createColorTestButton(Text.Reg, Color.red), createColorTestButton(Text.Green, Color.green), createColorTestButton(Text.Blue, Color.blue), null, createPopScreenButton() });
	}

	private MenuItem createPopScreenButton()
	{
		return new PushButton(Text.Back, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getScreenManager().popScreen();
			}
		});
	}
	/**
	 * returns a button that sets the screen to a Chameleon, which takes up the
	 * entire screen and cycles colors when the RPG/ScrollWheel is rotated.
	 * @param name The text to put on the button
	 * @param brightness The brightness the screen will be set to initially.
	 */
	private MenuItem createChameleonTestButton(String name, float brightness)
	{
		return new PushButton(name, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each press builds a new Chameleon, so the hue starts again at 0 with the
				// brightness bound to this button.
				doTest(new DisplayTestScreen.Chameleon(brightness));
			}
		});
	}

	private MenuItem createColorTestButton(String name, final Color color)
	{
		MenuItem mi = new PushButton(name, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A Glue of the chosen colour is shown full screen, so the whole panel shows that
				// one colour.
				Glue glue = new Glue(1, 1, color);
				doTest(glue);
			}
		});
		// The label is drawn in the inverse colour so it stays readable on its own coloured
		// button, e.g. red 0xFF0000 gets a cyan 0x00FFFF label.
		mi.setNameColor(inverse(color));
		mi.setBorderConfig(colorizeBorder(mi.getBorderConfig(), color));
		mi.setBorderConfigPressed(colorizeBorder(mi.getBorderConfigPressed(), color));
		return mi;
	}

	/**
	 * Returns a new config with c as its first argument and the width and border colours of the
	 * given config; the given config is not changed here.
	 */
	private static HydroBorderPainterConfig colorizeBorder(HydroBorderPainterConfig config, Color c)
	{
		return new HydroBorderPainterConfig(
				c,
				config.getBorderWidth(),
				config.getBorderColors()
				);
	}

	private static Color inverse(Color c)
	{
		// The ~ operator flips all 32 bits, including alpha, and the mask keeps only the 24 RGB
		// bits, which this Color constructor treats as opaque; e.g. white 0xFFFFFFFF becomes
		// 0x000000, black.
		return new Color(~c.getRGB() & 0xFFFFFF);
	}

	/**
	 * installs the given component full-screen and registers a key manager
	 * for leaving the test
	 */
	private void doTest(Component c)
	{
		final ScreenManager screenManager = getScreenManager();
		screenManager.installFullscreenComponent(c);

		// Registered only after the component is installed, with the same screen manager the test
		// was installed through.
		GlobalKeyManager.registerInstance(new FullscreenTestKeyManager(screenManager));
	}
	/**
	 * This class draws a full-screen widget which changes color as the
	 * ScrollWheel (aka RPG) is turned.
	 */
	static class Chameleon extends JComponent implements ScrollWheelListener
	{
		/**
		 * Hue is never wrapped, because Color.HSBtoRGB uses only its fractional part, so 1.25 and
		 * -0.75 both give the same colour as 0.25.
		 */
		private float hue = 0.0f;
		private float brightness;
		Chameleon(float brightness)
		{
			this.brightness = brightness;
			// The wheel listener is attached only while the component is shown and removed when
			// hidden, so a hidden Chameleon no longer changes colour.
			addComponentListener(new ComponentAdapter()
			{
				public void componentShown(ComponentEvent e)
				{
					ScrollWheelManager.instance().addScrollWheelListener(Chameleon.this);
				}
				public void componentHidden(ComponentEvent e)
				{
					ScrollWheelManager.instance().removeScrollWheelListener(Chameleon.this);
				}
			});
			updateColor();
		}

		private void updateColor()
		{
			// Saturation is fixed at 1; only hue changes after construction, and brightness stays
			// as passed in.
			setBackground(new Color(Color.HSBtoRGB(hue, 1, brightness)));
		}

		public void paintComponent(Graphics g)
		{
			// Fills the full component size with the background colour chosen by updateColor.
			g.setColor(getBackground());
			Dimension d = getSize();
			g.fillRect(0, 0, d.width, d.height);
		}

		public void scrollWheelMoved(ScrollWheelEvent e)
		{
			// Each unit of rotation shifts the hue by 1/120 of the colour circle, so 12 units move
			// it by 0.1 and 120 units make one full cycle.
			hue += e.getWheelRotation() / 120.0f;
			updateColor();
			repaint();
		}

		public void scrollWheelMoveComplete()
		{
		}
	}

	/**
	 * A submenu button which does nothing when clicked, and which paints
	 * itself invisibly. Pressing it three times in a row, each press within
	 * one second of the previous one, makes it act like a regular submenu button.
	 */
	private static class InvisibleSubMenuButton extends SubMenuButton {
		/**
		 * Time of the previous press in milliseconds, and the number of presses in the current
		 * quick run.
		 */
		long last = 0;
		int count = 0;

		public InvisibleSubMenuButton(String name, String desc, Menu m) {
			super(name, desc, m);
		}

		public void press() {
			long now = System.currentTimeMillis();

			// A gap over one second starts the count again before this press is counted; since
			// last starts at 0, the first press always resets. Presses at 0, 500 and 1400 ms open
			// the menu, while 0, 500 and 1600 ms leave count at 1.
			if((now-last) > 1000) count = 0;
			last = now;

			count++;
			if(count == 3) {
				// Count is reset so opening the menu again takes another three quick presses.
				count = 0;
				super.press();
			}
		}

		public void paint(Graphics g, int x, int y) {
			// paints nothing
		}
	}

	public static MenuItem createExtrasButton(String defaultSelectedMenuItemDescription) {
		// Each call creates new Tetris and Nibbles screens; the four null entries follow the two
		// game buttons.
		SubMenuButton b = new InvisibleSubMenuButton("Extras", defaultSelectedMenuItemDescription, new Menu("Extras", new MenuItem[] {
				ScreenButton.newPushingButton("Tetris", new TetrisScreen()),
				ScreenButton.newPushingButton("Nibbles", new SnakeScreen()),
				null,
				null,
				null,
				null
		}));
		return b;
	}


	/**
	 * Helper class encapsulating legal orientations/permutations
	 * of a single piece
	 */
	static class Piece implements Cloneable {
		/**
		 * Row-major cells: cell (x, y) is at index y * width + x, so the array holds width *
		 * height entries.
		 */
		private boolean[] bitmap;
		/**
		 * Position of the top-left cell of the piece on the board, in cells rather than pixels.
		 */
		private int x;
		private int y;
		private int width;
		private int height;
		private Color color;

		Piece(boolean[] b, int w, int h, Color c) {
			bitmap = b;
			width = w;
			height = h;
			color = c;
		}

		/**
		 * returns a reference to the bitmap describing this piece. the
		 * caller should not modify the returned array.
		 *
		 * @return a bitmap describing this piece
		 */
		public boolean[] bitmap() { return bitmap; }

		/**
		 * @return true if the specified offset within the piece is filled
		 */
		public boolean bitAt(int x, int y) {
			// No bounds check here; callers keep 0 <= x < width and 0 <= y < height.
			return bitmap[y * width + x];
		}
        public int x() { return x; }
        public void x(int v) { x = v; }
        public int y() { return y; }
        public void y(int v) { y = v; }
		public int width() { return width; }
		public int height() { return height; }

		public Color color() { return color; }

		/**
		 * Checks only the overlap of the two bounding boxes, and reports a collision only where a
		 * cell is filled in both pieces. Example: a 3x2 piece at (3,0) and a 1x1 block at (4,1)
		 * overlap only at board cell (4,1), which is tested as bitAt(1,1) and p.bitAt(0,0).
		 */
		public boolean collidesWith(Piece p) {
			int leftX = Math.max(x, p.x);
			int topY = Math.max(y, p.y);
			int rightX = Math.min(x + width - 1, p.x + p.width - 1);
			int bottomY = Math.min(y + height - 1, p.y + p.height - 1);
			
			// The loop variables shadow the fields and hold board coordinates, so this.x and
			// this.y convert them back to offsets within this piece.
			for(int y = topY; y <= bottomY; ++y) {
				for(int x = leftX; x <= rightX; ++x) {
					if(bitAt(x-this.x, y-this.y) && p.bitAt(x-p.x, y-p.y))
						return true;
				}
			}

			// Also reached when the boxes do not overlap, because leftX > rightX or topY > bottomY
			// leaves the loops empty.
			return false;
		}

		/**
		 * The JLS specifies that this does a shallow clone, which is exactly
		 * what we want.
		 */
		protected Object clone() {
			// The clone shares the bitmap array with its source, which is fine because doRotate
			// assigns a new array instead of writing into the old one, so rotating a clone leaves
			// the prototype's shape unchanged.
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError(); //should never happen
			}
		}

		/**
		 * Calling rotateLeft and rotateRight one after the other gives back the original shape,
		 * which Tetris relies on to undo a blocked rotation.
		 */
		public void rotateLeft() {
			doRotate(true, false);
		}

		public void rotateRight() {
			doRotate(false, true);
		}

		/**
		 * Source cell (x, y) moves to row tx and column ty of a grid with width and height
		 * swapped. Flipping x gives a counter-clockwise turn and flipping y gives a clockwise one.
		 * Example: rotating right {T,F,F / T,T,T} (3x2) gives {T,T / T,F / T,F} (2x3). The piece
		 * turns about its top-left corner, since x and y stay unchanged.
		 */
		private void doRotate(boolean inverseX, boolean inverseY) {
			boolean[] newfig = new boolean[bitmap.length];
			int origOffset = 0;
			int h = height;
			int w = width;

			for(int y = 0; y < h; y++) {
				for(int x = 0; x < w; x++) {
					int tx = x;
					int ty = y;
					if(inverseX) tx = w - tx - 1;
					if(inverseY) ty = h - ty - 1;
					newfig[tx * h + ty] = bitmap[origOffset++];
				}
			}

			bitmap = newfig;
			width = h;
			height = w;
		}
	}

	static class Tetris extends JComponent {
		private static final int NO_GAME = 0;
		private static final int PLAYING = 1;
		private static final int PAUSED = 2;
		private static final int GAME_OVER = 3;

		private TetrisScreen screen;
		/**
		 * Created with delay 0 and not started; newGame sets the real delay through resetLevel
		 * before starting it.
		 */
		private WrappedTimer tickTimer;
		/**
		 * Advances the floating score messages every 100 ms while a game runs.
		 */
		private WrappedTimer messageSlideTimer;
		private int gameState;

		/**
		 * Message objects for score texts that slide down and fade out beside the board.
		 */
		private Vector messages = new Vector();

		/**
		 * Templates for the six pieces; getRandomPiece clones one, so these are never placed on
		 * the board themselves.
		 */
		private static final Piece[] prototypePieces = new Piece[] {
			new Piece(new boolean[] {
						 true, false, false,
						 true, true, true },
					  3, 2, Color.yellow),
			new Piece(new boolean[] {
						false, false, true,
						true , true,  true },
					  3, 2, Color.green),
			new Piece(new boolean[] {
						true,
						true,
						true,
						true },
					  1, 4, Color.red),
			new Piece(new boolean[] {
						true, false,
						true, true,
						false, true },
					  2, 3, Color.orange),
			new Piece(new boolean[] {
						false, true,
						true, true,
						true, false},
					  2, 3, Color.pink),
			new Piece(new boolean[] {
						true, true,
						true, true },
					  2, 2, Color.blue),
		};

		/**
		 * Width of the white frame painted by drawBorder; calcBoardSize and drawPieces use a
		 * 5-pixel inset instead.
		 */
		private static final int borderSize = 4;
		private static final int margin = 1;
		private static final int blockSize = 14;
		/**
		 * Scoring: 10 points per cell of a full row, one level up every 21 placed pieces, and 15
		 * percent extra per level.
		 */
		private static final int pointsPerBlock = 10;
		private static final int piecesForLevelAdvance = 21;
		private static final int levelScoringMultiplier = 15;
		/**
		 * Board size in cells: 14 columns and 22 rows.
		 */
		private final Dimension boardSize = new Dimension(14, 22);
		/**
		 * Must stay declared after boardSize, since field initializers run in order and
		 * calcBoardSize reads boardSize; this gives 10 + 14 * 14 = 206 by 10 + 22 * 22 ... (cells)
		 * = 318 pixels.
		 */
		private final Dimension drawSize = calcBoardSize();
		/**
		 * Holds the active piece while it falls, plus one 1x1 block for every cell already
		 * committed.
		 */
		private Vector pieces = new Vector();
		private Random random = new Random();
		private Piece activePiece;
		private Piece nextPiece;
		private int level;
		private int score;
		private int placedPieceCount;

		/**
		 * Both timers are created here but are started only by newGame or resume.
		 */
		public Tetris(TetrisScreen screen) {
			this.screen = screen;
			setBackground(Color.black);
			gameState = NO_GAME;
			messageSlideTimer = new WrappedTimer(100, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tickMessages();
				}
			});
			tickTimer = new WrappedTimer(0, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tick();
				}
			});
		}

		/**
		 * Stops both timers; a later newGame or resume starts them again.
		 */
		public void dispose() {
			tickTimer.stop();
			messageSlideTimer.stop();
		}

		/**
		 * Centres the board: with a 400-pixel-wide component and a 206-pixel board, x = 97.
		 * Messages use the strip to the right of the board and the scoreboard uses the strip to
		 * the left.
		 */
		protected void paintComponent(Graphics g) {
			Dimension size = getSize();
			Dimension boardSize = getBoardSize();
			int x = (size.width - boardSize.width) / 2;
			int y = (size.height - boardSize.height) / 2;
			g.translate(x, y);
			paintBoard(g);
			if(gameState == PAUSED)
				GameUtilities.fillWithGrayShade(g, 0, 0, boardSize.width, boardSize.height);
			g.translate(-x, -y);
			paintMessages(g, x + boardSize.width, (size.width - boardSize.width) / 2);
			if(gameState == GAME_OVER) {
				g.setColor(Color.white);
				g.setFont(GameUtilities.gameOverFont);
				FontMetrics fm = g.getFontMetrics();
				String str = "GAME OVER";
				g.drawString(str, x + (boardSize.width - fm.stringWidth(str)) / 2, y + boardSize.height / 2);
			} else if(gameState == PAUSED) {
				g.setColor(Color.white);
				g.setFont(GameUtilities.gameOverFont);
				FontMetrics fm = g.getFontMetrics();
				String str = "PAUSED";
				g.drawString(str, x + (boardSize.width - fm.stringWidth(str)) / 2, y + boardSize.height / 2);
			}

			if(gameState == NO_GAME) {
				g.setColor(Color.white);
				g.setFont(GameUtilities.startupMessageFont);
				g.drawString("Press the New Game button", x + 10, y + 30);
				g.drawString("to begin a game.", x + 10, y + 50);
				g.drawString("Use the RPG dial to", x + 10, y + 70);
				g.drawString("move the current piece", x + 10, y + 90);
				g.drawString("and the Up/Down arrows to", x + 10, y + 110);
				g.drawString("rotate it right/left.", x + 10, y + 130);
			} else {
				paintScoreboard(g);
			}
		}

		/**
		 * Colour and y position both follow the offset: a message is drawn lower and darker each
		 * tick until blue drops below 1, i.e. after 26 ticks at offset 260. Removal waits until
		 * the loop ends, so indexing is not disturbed while the vector is read.
		 */
		private void paintMessages(Graphics g, int x, int w) {
			Vector pointlessMessages = new Vector(2);
			for(int i = 0; i < messages.size(); ++i) {
				Message m = (Message)messages.elementAt(i);
				g.setFont(new Font("SansSerif", Font.PLAIN, m.size));
				int blueColor = 255 - m.offset;
				if(blueColor < 1) {
					pointlessMessages.addElement(m);
					continue;
				}

				g.setColor(new Color(0, blueColor / 2, blueColor));

				FontMetrics fm = g.getFontMetrics();
				g.drawString(m.text, x + (w - fm.stringWidth(m.text)) / 2, 40 + fm.getAscent() + m.offset);
			}

			for(int i = 0; i < pointlessMessages.size(); ++i) {
				Object m = pointlessMessages.elementAt(i);
				messages.removeElement(m);
			}
		}

		/**
		 * The message timer keeps running when there are no messages, but it repaints only while
		 * at least one exists.
		 */
		private void tickMessages() {
			for(int i = 0; i < messages.size(); ++i)
				((Message)messages.elementAt(i)).tick();

			if(messages.size() > 0)
				repaint();
		}

		/**
		 * Ticks once right away, so a new message starts at size 34 and offset 10; restarting the
		 * timer gives a full 100 ms before the next step.
		 */
		void showMessage(String msg) {
			messages.addElement(new Message(msg));
			tickMessages();
			messageSlideTimer.restart();
		}

		private void paintScoreboard(Graphics g) {
			// The panel fills the left strip less 10 pixels, the same width as the strip computed
			// in paintComponent.
			int w = (getSize().width - getBoardSize().width) / 2 - 10;
			g.setColor(GameUtilities.SCOREBOARD_BACKGROUND);
			g.fillRect(5, 5, w, 160);

			g.setFont(GameUtilities.scoreboardFont);
			g.setColor(Color.white);
			FontMetrics fm = g.getFontMetrics();
			int y = 10 + fm.getAscent();
			int x = 10;
			g.drawString("Level: " + level, x, y);
			y += fm.getHeight();
			g.drawString("Score: " + score, x, y);
			y += fm.getHeight();
			g.drawString("Next piece: ", x, y);
			y += fm.getHeight();

			// nextPiece has not been placed yet, so its x and y are still 0 from the prototype and
			// it is drawn at the given spot.
			if(nextPiece != null)
				drawPiece(g, nextPiece, x, y);
		}

		public Dimension getPreferredSize() {
			Dimension d = getBoardSize();
			return new Dimension(d.width + 100, d.height);
		}

		/**
		 * Also restarts the tick timer, so the next automatic drop comes a full delay after this
		 * manual one.
		 */
		public void advancePiece() {
			if(gameState != PLAYING) return;
			tickNow();
		}

		private void tickNow() {
			tick();
			tickTimer.restart();
		}

		/**
		 * Changes state only when it equals the expected one, so a pause while not playing or a
		 * resume while not paused does nothing.
		 */
		private boolean testAndSetGameState(int expected, int next) {
			if(gameState == expected) {
				gameState = next;
				return true;
			} else
				return false;
		}
		public void pause() {
			if(testAndSetGameState(PLAYING, PAUSED)) {
				tickTimer.stop();
				messageSlideTimer.stop();
				repaint();
			}
		}

		public void resume() {
			if(testAndSetGameState(PAUSED, PLAYING)) {
				tickTimer.start();
				messageSlideTimer.start();
				repaint();
			}
		}

		public boolean isPaused() {
			return gameState == PAUSED;
		}

		/**
		 * Sets the state in any case, stops both timers and then hands the final score and level
		 * to the screen.
		 */
		public void gameOver() {
			gameState = GAME_OVER;
			tickTimer.stop();
			messageSlideTimer.stop();
			repaint();
			screen.handleGameOver(score, level);
		}

		/**
		 * May be called in any state; clears the board, but nextPiece is carried over from the
		 * last game. Active piece is null, so the first tick spawns a piece.
		 */
		public void newGame() {
			pieces.removeAllElements();
			activePiece = null;
			resetLevel();
			score = 0;
			placedPieceCount = 0;
			gameState = PLAYING;
			tickTimer.start();
			messageSlideTimer.start();
			repaint();
		}

		public Dimension getBoardSize() {
			// Returns a copy so callers cannot change drawSize.
			return new Dimension(drawSize);
		}

		private Dimension calcBoardSize() {
			// This local 5 shadows the static borderSize, giving a 5-pixel inset on each side.
			int borderSize = 5;
			return new Dimension(
				borderSize * 2 + boardSize.width * blockSize,
				borderSize * 2 + boardSize.height * blockSize);
		}

		/**
		 * The active piece is added to pieces so it is drawn with everything else;
		 * collidesWithAnyPiece skips it by identity. It spawns at y 0, centred, e.g. (14 - 3) / 2
		 * = 5 for a 3-wide piece, and a blocked spawn returns false, which ends the game.
		 */
		private boolean addPiece() {
			if(nextPiece == null)
				nextPiece = getRandomPiece();

			activePiece = nextPiece;
			nextPiece = getRandomPiece();
			pieces.addElement(activePiece);
			activePiece.x((boardSize.width - activePiece.width()) / 2);
			activePiece.y(0);
			return !isInvalidPlacement(activePiece);
		}

		private Piece getRandomPiece() {
			// Clearing the sign bit makes the int non-negative, so the remainder is always an
			// index from 0 to 5.
			int pieceIdx = (random.nextInt() & 0x7FFFFFFF) % prototypePieces.length;
			return (Piece)prototypePieces[pieceIdx].clone();
		}
 
		public void resetLevel() {
			level = 1;
			calculateTickDelay();
		}

		public void incLevel() {
			++level;
			calculateTickDelay();
		}

		private void calculateTickDelay() {
			tickTimer.setDelay(getTickDelayForLevel(level));
		}

		/**
		 * Integer division gives 620 ms at level 1, 400 ms at level 2 and 290 ms at level 4, and
		 * never less than 180 ms. Level starts at 1 and only grows, so the division never sees 0.
		 */
		static int getTickDelayForLevel(int level) {
			return 180 + 440 / level;
		}

		/**
		 * The piece is split into 1x1 blocks so full rows can be removed one cell at a time. Every
		 * 21st placed piece raises the level, e.g. the 21st moves it to level 2.
		 */
		private void commitPiece() {
			Piece p = activePiece;
			activePiece = null;
			pieces.removeElement(p);
			++placedPieceCount;
			if((placedPieceCount % piecesForLevelAdvance) == 0)
				incLevel();
			for(int y = 0; y < p.height(); y++) {
				for(int x = 0; x < p.width(); x++) {
					if(p.bitAt(x, y)) {
						Piece block = new Piece(new boolean[] { true }, 1, 1, p.color());
						block.x(p.x() + x);
						block.y(p.y() + y);
						pieces.addElement(block);
					}
				}
			}
			//paint the committed blocks at once, before complete rows are removed
			paintImmediately(new Rectangle(getSize()));
			removeCompleteRows();
			repaint();
		}

		/**
		 * After commitPiece every entry is a 1x1 block, so counting entries by y() counts filled
		 * cells per row.
		 */
		private void removeCompleteRows() {
			//counts the filled cells of each row by visiting every block
			int[] fillCount = new int[boardSize.height];

			for(int i = 0; i < pieces.size(); i++)
				fillCount[((Piece)pieces.elementAt(i)).y()]++;

			int completedRows = 0;

			// Rows are scanned from top to bottom. removeRow moves only rows above the removed
			// one, and those are already checked, so the counts for the rows still to come stay
			// correct.
			for(int row = 0; row < fillCount.length; row++) {
				if(fillCount[row] == boardSize.width) {
					completedRows++;
					removeRow(row);
				}
			}

			// With 0 rows, 1 << -1 is 1 << 31 because Java uses only the low 5 bits of the shift
			// count, and 140 times that wraps to 0 since 140 is even, so no points are added and
			// no message appears.
			int sc = calculateScoreForCompletedRows(completedRows);
			score += sc;

			if(sc != 0)
				showMessage(sc + "");
		}

		/**
		 * Doubles for each extra row and then adds 15 percent per level: 2 rows at level 1 give
		 * 280 + 42 = 322, and 1 row at level 3 gives 140 + 63 = 203.
		 */
		private int calculateScoreForCompletedRows(int rows) {
			int sc = boardSize.width * pointsPerBlock * (1 << (rows-1));
			return sc + sc * levelScoringMultiplier * level / 100;
		}

		private void removeRow(int row) {
			// Blocks in the removed row are collected first and removed after the loop, so removal
			// does not shift indexes during the scan; blocks below the row do not move.
			Vector pcs = new Vector(6);
			for(int i = 0; i < pieces.size(); i++) {
				Piece p = (Piece)pieces.elementAt(i);
				if(p.y() < row) {
					//shift rows above down by one
					p.y(p.y() + 1);
				} else if(p.y() == row) {
					pcs.addElement(p);
				}
			}

			for(int i = 0; i < pcs.size(); i++) {
				Piece p = (Piece)pcs.elementAt(i);
				pieces.removeElement(p);
			}
		}

		/**
		 * A piece that cannot fall is committed on this tick and the next piece spawns on the
		 * following tick; a blocked spawn ends the game.
		 */
		private void tick() {
			if(activePiece != null) {
				if(!tryToMovePiece(activePiece, activePiece.x(), activePiece.y() + 1)) {
					commitPiece();
				}
			} else {
				if(!addPiece()) {
					gameOver();
				}
			}
			repaint();
		}

		/**
		 * A blocked move is ignored, leaving the piece where it was.
		 */
		public void movePiece(int dx) {
			if(gameState != PLAYING) return;
			if(activePiece != null)
				tryToMovePiece(activePiece, activePiece.x() + dx, activePiece.y());
			repaint();
		}

		/**
		 * Falls until blocked and commits at once; the timer is not restarted, so the next tick
		 * spawns the following piece.
		 */
		public void dropPiece() {
			if(gameState != PLAYING) return;
			if(activePiece != null) {
				while(tryToMovePiece(activePiece, activePiece.x(), activePiece.y() + 1))
					;
				commitPiece();
			}
		}

		/**
		 * Tries the new position in place and restores the old one if it is invalid, so on false
		 * the piece is unchanged.
		 */
		private boolean tryToMovePiece(Piece piece, int newX, int newY) {
			int oldX = piece.x();
			int oldY = piece.y();
			piece.x(newX);
			piece.y(newY);

			if(isInvalidPlacement(piece)) {
				piece.x(oldX);
				piece.y(oldY);
				return false;
			} else {
				return true;
			}
		}

		private boolean isInvalidPlacement(Piece p) {
			return collidesWithAnyPiece(p) || isOutOfBounds(p);
		}

		/**
		 * A piece is out of bounds if any edge of its bounding box is outside the 14x22 board.
		 */
		private boolean isOutOfBounds(Piece p) {
			return p.x() < 0 || p.y() < 0 ||
				   p.x() + p.width() > boardSize.width ||
				   p.y() + p.height() > boardSize.height;
		}

		private boolean collidesWithAnyPiece(Piece p) {
			for(int i = 0; i < pieces.size(); i++) {
				Piece q = (Piece)pieces.elementAt(i);
				if(q == p) continue;

				if(q.collidesWith(p))
					return true;
			}

			return false;
		}

		private void paintBoard(Graphics g) {
			g.setColor(Color.black);
			g.fillRect(0, 0, drawSize.width, drawSize.height);
			drawBorder(g, 0, 0, drawSize.width, drawSize.height, borderSize);
			drawPieces(g);
		}

		private void drawPieces(Graphics g) {
			for(int i = 0; i < pieces.size(); i++) {
				Piece p = (Piece)pieces.elementAt(i);
				drawPiece(g, p, 5, 5);
			}
		}

		/**
		 * x0 and y0 are pixel origins and the piece's cell position is added on top, e.g. a piece
		 * at cell (5,2) with x0 = 5 starts at pixel x = 5 + 5 * 14 = 75.
		 */
		private void drawPiece(Graphics g, Piece p, int x0, int y0) {
			boolean[] bitmap = p.bitmap();
			int offset = 0;

			for(int y = 0; y < p.height(); y++) {
				for(int x = 0; x < p.width(); x++) {
					if(!bitmap[offset++]) continue;

					drawBlock(g, x0 + (p.x() + x) * blockSize, y0 + (p.y() + y) * blockSize, p.color());
				}
			}
		}

		/**
		 * Clamps each channel to 0..255, e.g. yellow (255,255,0) plus 160 gives (255,255,160).
		 */
		private static Color adjustBrightness(Color base, int offset) {
			return new Color(
				Math.max(0, Math.min(base.getRed() + offset, 255)),
				Math.max(0, Math.min(base.getGreen() + offset, 255)),
				Math.max(0, Math.min(base.getBlue() + offset, 255)));
		}

		/**
		 * Draws a bevelled block in 14 pixels: light top and left edges, dark bottom and right
		 * edges, and a 12x12 fill in the base colour.
		 */
		private void drawBlock(Graphics g, int x, int y, Color c) {
			int w = blockSize - 1;
			g.setColor(adjustBrightness(c, 160));
			g.drawLine(x, y, x + w, y);
			g.drawLine(x, y, x, y + w);
			g.setColor(adjustBrightness(c, -160));
			g.drawLine(x, y + w, x + w, y + w);
			g.drawLine(x + w, y, x + w, y + w);
			g.setColor(c);
			g.fillRect(x + 1, y + 1, w - 1, w - 1);
		}

		private void drawBorder(Graphics g, int x0, int y0, int w, int h, int size) {
			g.setColor(Color.white);
			// Draws size one-pixel lines inward from each edge, making a frame size pixels thick.
			for(int offset = 0; offset < size; ++offset) {
				g.drawLine(x0, y0 + offset, x0 + w - 1, y0 + offset);
				g.drawLine(x0, y0 + h - 1 - offset, x0 + w - 1, y0 + h - 1 - offset);
				g.drawLine(x0 + offset, y0, x0 + offset, y0 + h - 1);
				g.drawLine(x0 + w - 1 - offset, y0, x0 + w - 1 - offset, y0 + h - 1);
			}

			if(activePiece != null) {
				// paint a "position marker" at the bottom of the board
				g.setColor(Color.red);
				// The marker sits in the bottom frame strip under the active piece's columns,
				// using the same 5-pixel inset as the pieces.
				Rectangle r = new Rectangle(5 + activePiece.x() * blockSize, h - size, blockSize * activePiece.width(), size);
				g.fill3DRect(r.x, r.y, r.width, r.height, true);
			}
		}

		/**
		 * There is no shifting to make room: a blocked turn is undone by the opposite rotation.
		 * E.g. a vertical 1x4 piece at x 13 would become 4 wide and pass column 14, so it turns
		 * back.
		 */
		public void rotateLeft() {
			if(gameState != PLAYING) return;
			if(activePiece != null) {
				activePiece.rotateLeft();  
				if(isInvalidPlacement(activePiece))
					activePiece.rotateRight();
			}
			repaint();
		}

		public void rotateRight() {
			if(gameState != PLAYING) return;
			if(activePiece != null) {
				activePiece.rotateRight();
				if(isInvalidPlacement(activePiece))
					activePiece.rotateLeft();
			}
			repaint();
		}

		/**
		 * A floating score text that starts at 36 points and offset 0, and shrinks by 2 and moves
		 * 10 pixels per tick.
		 */
		private static class Message {
			final String text;
			int size;
			int offset;

			Message(String t) {
				text = t;
				size = 36;
				offset = 0;
			}

			void tick() {
				size-=2;
				offset += 10;
			}
		}
	}

	static class TetrisScreen extends Screen implements ScrollWheelListener {
		/**
		 * Passed to HighScoreListHelper together with the game name.
		 */
		private static final String prefix = "ts";

		private Tetris game;
        private HighScoreListHelper highScoreHelper;

		/**
		 * Each install builds a new Tetris. The helper must exist before the command, which uses
		 * its topic and key. The wheel listener is added last, once game is set, because wheel
		 * events call into game.
		 */
		public void installScreen(ScreenManager screenManager) {
			super.installScreen(screenManager);
			screenManager.getLeftMenuPanel().installMenu(createLeftMenu());
			screenManager.getRightMenuPanel().installMenu(createRightMenu());
			game = new Tetris(this);
			BorderWrapper borderWrapper = new BorderWrapper(game, TraceAnalyzer.getChartBorder(), true);
			screenManager.installDisplay(borderWrapper);

            highScoreHelper = new HighScoreListHelper("Tetris", prefix);
            Command com = Command.makeGetCommand(highScoreHelper.getTopic());
            com.addProperty(highScoreHelper.getKeyLastNameEntered(), "");
            MeasurementFactory.instance().getCommandProcessor().send(com);

			ScrollWheelManager.instance().addScrollWheelListener(this);
		}

		/**
		 * The wheel listener is removed before game is nulled, so no wheel event reaches a null
		 * game; pausing stops the timers if a game is running.
		 */
		public void uninstallScreen(ScreenManager screenManager) {
			ScrollWheelManager.instance().removeScrollWheelListener(this);
			game.pause();
			game = null;
            highScoreHelper = null;
			super.uninstallScreen(screenManager);
		}

		private Menu createLeftMenu() {
			return new Menu("Tetris", new MenuItem[] {
				createNewGameButton(),
				createHighScoreListButton(),
				null,
				createDownButton(),
				createDropButton(),
				createRotateLeftButton(),
				createLeftButton(),
			});
		}

		private MenuItem createNewGameButton() {
			return new PushButton("New Game", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					game.newGame();
				}
			});
		}

		private MenuItem createHighScoreListButton() {
			return new PushButton("High Scores", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Pauses first so pieces do not keep falling while the high score list is
					// shown.
					game.pause();
					highScoreHelper.showHighScores(null);
				}
			});
		}

		private MenuItem createDownButton() {
			return new PushButton("Down", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					game.advancePiece();
				}
			});
		}

		private MenuItem createDropButton() {
			return new PushButton("Drop", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					game.dropPiece();
				}
			});
		}

		private Menu createRightMenu() {
			return new Menu("", new MenuItem[] {
				createPauseButton(),
				createQuitButton(),
				null, null, null,
				createRotateRightButton(),
				createRightButton(),
			});
		}

		private MenuItem createLeftButton() {
			return new PushButton("Left", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					game.movePiece(-1);
				}
			});
		}
		
		private MenuItem createRightButton() {
			return new PushButton("Right", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					game.movePiece(1);
				}
			});
		}

		private MenuItem createRotateLeftButton() {
			return new PushButton("Rotate\nLeft", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					game.rotateLeft();
				}
			});
		}
		
		private MenuItem createRotateRightButton() {
			return new PushButton("Rotate\nRight", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					game.rotateRight();
				}
			});
		}

		private MenuItem createPauseButton() {
			return new PushButton("Pause", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					if(game.isPaused())
						game.resume();
					else
						game.pause();
				}
			});
		}

		private MenuItem createQuitButton() {
			return new PushButton("Quit", "", new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					quit();
				}
			});
		}

		/**
		 * Down rotates left and Up rotates right; only these two keys are consumed, and every
		 * other key is left for other handlers.
		 */
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_DOWN)
				game.rotateLeft();
			else if(e.getKeyCode() == KeyEvent.VK_UP)
				game.rotateRight();
			else
				return;
			e.consume();
		}

		/**
		 * Moves one column per unit, checking each step, so a piece stops at a wall or block; e.g.
		 * -3 units try three moves left. Zero units make no move, and the event is consumed in
		 * every case.
		 */
		public void scrollWheelMoved(ScrollWheelEvent e) {
			int dir = e.getUnitsMoved() < 0 ? -1 : 1;
			for(int i = Math.abs(e.getUnitsMoved()); i > 0; --i)
				game.movePiece(dir);
			e.consume();
		}

		public void scrollWheelMoveComplete() {
		}

		private void quit() {
			ScreenManager sm = getScreenManager();
			sm.popScreen();
		}

		/**
		 * highScoreHelper is null before install and after uninstall, and then nothing is
		 * recorded.
		 */
		public void handleGameOver(int score, int level)
		{
			if(highScoreHelper != null) highScoreHelper.handleGameOver(score, level);
		}
	}
}

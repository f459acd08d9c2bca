import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas. One worker thread runs run(), which repaints and then advances a state
 * machine once per 55 ms frame. Key handlers run on the UI thread and only set flags or the state.
 */
public final class GameScreen
extends FullCanvas
implements Runnable {

    private static final int SCREEN_SIZE = 128;
    // height of the game viewport in pixels (128 - 8 for control panel)
    private static final int PLAY_HEIGHT = 120;
    // half the screen width, used for text centering
    private static final int HALF_WIDTH = 64;

    // letters of the GAME OVER banner, each drawn in its own colour
    private static final char[] GAME_TEXT  = {'G', 'A', 'M', 'E'};
    private static final char[] OVER_TEXT  = {'O', 'V', 'E', 'R'};

    // starting time for each room, in game-loop ticks
    private static final int ROUND_TIME = 1800;

    private final Manic        midlet;

    // shared image bank passed to the level and its sprites
    private final TileSheetBank resources;

    private Thread             gameThread;

    private boolean            running;
    private int state = STATE_START;

    // player directional input flags set by key handlers
    private boolean            moveLeft    = false;
    private boolean            moveRight   = false;
    private boolean            moveUp      = false;

    private int                phase;

    // total number of rooms available in the loaded data file
    private final int          roomCount;

    protected Level            level;

    protected Hazard[]         items;

    // guardians that cause death on contact
    protected Actor[]          guardians;

    // animated exit sprite, enabled once every item is collected
    protected AnimatedSprite   exit;

    protected Player           player;

    private Minimap            minimap;
    // index of the current room
    private int                room;

    private int                camX;
    private int                camY;

    // scroll targets the camera drifts toward each frame
    private int                targetX;
    private int                targetY;
    private int                lives;

    // countdown timer decremented each game-loop tick; time runs out at zero
    private int                timeLeft;
    private int                score;

    private long               frameTime;

    // pre-loaded sound effects
    private final Sound[]      sounds;

    private boolean            soundOn;
    private boolean            vibraOn;

    // bitmap images loaded from JAR resources
    private final Image panelImage, lifeImage;
    private Image topImage, bottomImage;
    private final Image backgroundImage;

    private final Font         font;

    private String[]           textLines;
    private int                textTimer;

    // cached string representation of score, drawn alongside the minimap
    private String             scoreText;

    // key sequence that unlocks skipping to the next room with '#'
    private static final int[] KONAMI_KEYS = {
        Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM7,
        Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7,
        Canvas.KEY_NUM4, Canvas.KEY_NUM8, Canvas.KEY_NUM3, Canvas.KEY_NUM7
    };

    private int                konamiIndex = 0;
    private boolean            konamiDone  = false;

    /**
     * run() and paint() both switch on these states. STATE_DEATH is also the way into play after a
     * room title, because it calls resetRoom and then switches to STATE_PLAY.
     */
    public static final int STATE_START = 0,
    STATE_NEXT_ROOM = 1,
    STATE_TEXT      = 2,
    STATE_PLAY      = 3,
    STATE_FADE      = 4,
    STATE_DEATH     = 5,
    STATE_GAME_OVER = 6;

    public GameScreen(final Manic midlet, final TileSheetBank bank) {
        super();

        this.midlet = midlet;
        resources = bank;

        camX = camY = 0;
        targetX = targetY = 0;

        // read the room count from the first two bytes of rooms.dat
        int rooms = 1;
        try {
            final DataInputStream scout = new DataInputStream(
                getClass().getResourceAsStream("/rooms.dat"));
            // Byte 2 holds the room count. loadRoom reads the same layout again.
            scout.skipBytes(2);
            rooms = scout.readUnsignedByte();
            scout.close();
        } catch (final IOException e) {
        }
        roomCount = rooms;

        System.out.println(roomCount);
        sounds = new Sound[4];
        sounds[0] = new Sound(midlet.getResource("/resource.dat", 23), Sound.FORMAT_TONE);
        sounds[1] = new Sound(midlet.getResource("/resource.dat", 24), Sound.FORMAT_TONE);
        sounds[2] = new Sound(midlet.getResource("/resource.dat", 25), Sound.FORMAT_TONE);
        sounds[3] = new Sound(midlet.getResource("/resource.dat", 26), Sound.FORMAT_TONE);

        panelImage = midlet.getImageResource(17);
        lifeImage = midlet.getImageResource(18);
        topImage = bottomImage = null;
        backgroundImage = midlet.getImageResource(21);
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        textLines = new String[3];
        textTimer = 0;

        konamiIndex = 0;
        konamiDone  = false;
    }

    /**
     * Awards one extra life each time the score crosses a multiple of 10000. For example, 9950
     * plus 100 gives 10050, and 0 != 1 adds a life. A delta that crosses two multiples still adds
     * only one.
     */
    protected void addScore(final int delta) {
        if (score / 10000 != (score + delta) / 10000) {
            ++lives;
        }
        score += delta;
        scoreText = Integer.toString(score);
    }

    // clear all level gameobject references while holding this screen's lock
    private void releaseLevel() {
        // Shares the lock with loadRoom and does not clear player. Every caller leaves the state
        // outside STATE_PLAY and STATE_FADE, whose paint branch dereferences these fields.
        synchronized (this) {
            level = null;
            items = null;
            exit = null;
            guardians = null;
            minimap = null;
            resources.clearCache();
        }
    }

    // load a room from rooms.dat: layout, items, exit, guardians and player start
	private void loadRoom(final int roomIndex) {
        try {
            DataInputStream in;
            synchronized (this) {
                releaseLevel();
                in = new DataInputStream(getClass().getResourceAsStream("/rooms.dat"));
                // The header is two bytes, a room-count byte, then one 4-byte int per room.
                // Skipping (roomIndex % count) * 4 bytes lands on this room's entry. For example,
                // index 5 with 3 rooms skips 8 bytes to entry 2.
                in.skipBytes(2);
                in.skipBytes(roomIndex % in.readUnsignedByte() * 4);
                // That int is a byte offset. The stream skips that many bytes plus two more to
                // reach the room record.
                in.skipBytes(in.readInt() + 2);
                level = new Level(in, resources, 8, 8);
                // The title is wrapped and painted synchronously before the rest is parsed, so it
                // stays on screen while items, guardians and the player load.
                wrapText(level.levelName);
                state = STATE_TEXT;
                repaint();
                serviceRepaints();
                // Reads must follow the file order: items, exit (image bank, tile column, tile
                // row), guardians, then player (bank, column, row, flag). Tile coordinates are
                // multiplied by 16 to give pixels.
                items = Hazard.readHazards(in, resources);
                exit = new AnimatedSprite(resources, in.readUnsignedByte(), in.readUnsignedByte() * 16,
                                          in.readUnsignedByte() * 16);
                guardians = Actor.readActors(in, this, level, resources);
                player = new Player(level, resources, in.readUnsignedByte(), in.readUnsignedByte() * 16,
                                    in.readUnsignedByte() * 16, in.readBoolean());
                minimap = new Minimap(this, 1);
            }
            in.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        resetRoom();
    }

    /**
     * Puts the room back to its start without reloading. It runs after every load and after every
     * death.
     */
    private void resetRoom() {
        int i;

        level.updateAll();
        for (i = 0; i < items.length; ++i) {
            items[i].revive();
        }
        exit.reset();
        for (i = 0; i < guardians.length; ++i) {
            guardians[i].onReset();
        }
        player.reset();
        // The camera jumps to its target here instead of easing toward it, so a restart never
        // scrolls in from the old view. An axis that does not scroll keeps target 0.
        targetX = targetY = 0;
        updateCamera();
        camX = targetX;
        camY = targetY;
        level.setScroll(-camX, -camY);
        timeLeft = ROUND_TIME;
        // Clears held-key flags so a key held through a death does not move the player on restart.
        moveLeft = moveRight = moveUp = false;
    }

    /**
     * Greedy word wrap of header into textLines at SCREEN_SIZE pixels. The header must wrap to at
     * most three lines. index marks the current line's first character and lineStart the space
     * after the previous word; the line is cut there once the next word overflows.
     */
    private void wrapText(final String header) {
        final int size = header.length();
        int start = 0;
        int index = 0;
        int lineStart = 0;
        int i = 0;
        while (start < size) {
            int next = header.indexOf(' ', start);
            if (next == -1) {
                next = size;
            }
            if (font.substringWidth(header, index, next - index) > SCREEN_SIZE) {
                textLines[i++] = header.substring(index, lineStart);
                index = start;
            }
            if (next == size) {
                textLines[i++] = header.substring(index, next);
            }
            start = next + 1;
            lineStart = next;
        }

        // Unused lines become empty strings so paint never draws a null entry.
        for (; i < textLines.length; ++i) {
            textLines[i] = new String();
        }
    }

    // draws red text with a black outline
    private static void drawOutlinedText(
    	final Graphics g, final String text, final int x, final int y, final int anchor
    ) {
        // Four one-pixel offsets in black form the outline. The red pass comes last so it sits on
        // top.
        g.setColor(0);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.setColor(16711680);
        g.drawString(text, x, y, anchor);
    }

    public void paint(final Graphics g) {
        final DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int timeBarWidth;
        g.setColor(0);
        g.setFont(font);
        int topY;
        switch (state) {
        case STATE_START:
        case STATE_NEXT_ROOM:
        	g.fillRect(0, 0, SCREEN_SIZE, SCREEN_SIZE);
            break;

        case STATE_TEXT:
        	g.fillRect(0, 0, SCREEN_SIZE, SCREEN_SIZE);
            for (int i = 0; i < textLines.length; ++i) {
                drawOutlinedText(g, textLines[i], HALF_WIDTH, i * 12 + 40, Graphics.TOP | Graphics.HCENTER);
            }
            break;

        case STATE_PLAY:
        case STATE_FADE:
            // --- scrolling background tile pattern ---
            for (int tileY = camY / 8; tileY < PLAY_HEIGHT; tileY += 64) {
                for (int tileX = camX / 4; tileX < SCREEN_SIZE; tileX += 64) {
                    g.drawImage(backgroundImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
                }
            }

            level.draw(dg, camX, camY);
            // Only sprites whose box overlaps the visible part of the level are drawn.
            for (int j = items.length - 1; j >= 0; --j) {
            	final Sprite item = items[j];
                if (level.overlapsRect(item.x, item.y, 16, 16)) {
                	item.draw(dg, camX, camY);
                }
            }
            for (int k = guardians.length - 1; k >= 0; --k) {
            	final Sprite guardian = guardians[k];
                if (level.overlapsRect(guardian.x, guardian.y, 32, 32)) {
                	guardian.drawWrapped(dg, camX, camY, 65520, 65535);
                }
            }
            player.drawWrapped(dg, camX, camY, 65520, 65535);
            if (level.overlapsRect(exit.x, exit.y, 32, 32)) {
            	exit.draw(dg, camX, camY);
            }

            // draw the control panel below the game viewport
            g.drawImage(panelImage, 0, PLAY_HEIGHT, Graphics.TOP | Graphics.LEFT);

            // draw timer bar (shrinks as time depletes)
            g.setColor(16776960);
            // At ROUND_TIME the bar is 1800 / 18 = 100 pixels wide, starting at x = 24. It
            // vanishes once timeLeft drops below 18.
            timeBarWidth = timeLeft / 18;
            if (timeBarWidth > 0) {
                g.fillRect(24, 123, timeBarWidth, 2);
            }
            // Only the low three bits of lives are used, so at most seven icons are drawn. Each
            // one steps 8 pixels left from the right edge.
            for (int indicatorIdx = (lives & 0x7) - 1; indicatorIdx >= 0; --indicatorIdx) {
                g.drawImage(lifeImage, 126 - indicatorIdx * 8, 114, Graphics.TOP | Graphics.RIGHT);
            }

            // draw minimap (if enabled via fire button) and current score
            if (minimap.draw(g, 1, 1)) {
            	g.setColor(16711680);
            	g.drawString(scoreText, 126, 2, Graphics.TOP | Graphics.RIGHT);
            }
            break;

        case STATE_DEATH:
        	g.fillRect(0, 0, SCREEN_SIZE, SCREEN_SIZE);
            break;

        case STATE_GAME_OVER:
            // Phases 0 to 3 draw nothing. The top image slides down 2 pixels per phase from -112
            // and reaches 0 at phase 56. Until then the whole screen flashes colorFor(phase);
            // after that the letters cycle colours each phase.
            if (phase > 3) {
                topY = -112 + phase * 2;
                if (topY > 0) {
                    topY = 0;
                    g.fillRect(0, 0, SCREEN_SIZE, SCREEN_SIZE);
                    for (int letterIdx = 0; letterIdx < GAME_TEXT.length; ++letterIdx) {
                    	g.setColor(colorFor(phase + letterIdx));
                    	// GAME is right-anchored at 24, 34, 44 and 54. OVER is left-anchored at 74
                    	// to 104.
                    	g.drawChar(GAME_TEXT[letterIdx], HALF_WIDTH - (GAME_TEXT.length - letterIdx) * 10, 40, Graphics.TOP | Graphics.RIGHT);
                    }
                    for (int letterIdx = 0; letterIdx < OVER_TEXT.length; ++letterIdx) {
                    	g.setColor(colorFor(phase + GAME_TEXT.length + letterIdx));
                    	g.drawChar(OVER_TEXT[letterIdx], HALF_WIDTH + 10 + letterIdx * 10, 40, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                	g.setColor(colorFor(phase));
                	g.fillRect(0, 0, 176, 208);
                }
                g.drawImage(bottomImage, HALF_WIDTH, SCREEN_SIZE, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(topImage, HALF_WIDTH + 1, topY, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        }
    }

    // cycles through a spectrum of colors based on phase index for animations
    public static int colorFor(final int i) {
        // Only the low three bits matter, so any int, negatives included, maps to one of eight
        // 24-bit RGB colours.
        switch (i & 0x7) {
        case 0:
            return 0;

        case 1:
            return 255;

        case 2:
            return 16711680;

        case 3:
            return 16711935;

        case 4:
            return 65280;

        case 5:
            return 65535;

        case 6:
            return 16776960;

        default:
            return 16777215;
        }
    }

    // plays a sound effect by index if sound is enabled
    private void playSound(final int idx) {
        if (soundOn) {
        	sounds[idx].stop();
            sounds[idx].play(1);
        }
    }

    // triggers device vibration if vibration is enabled
    private void vibrate(final int delay, final int duration) {
        if (vibraOn) {
            // Any exception from the vibra call is swallowed and play continues.
            try {
                DeviceControl.startVibra(delay, duration);
            } catch (final Exception e) {
            }
        }
    }

    private void updateGame() {
        // actions are performed by bitmap
        final int actions = (moveLeft  ? 1 : 0) |
                            (moveRight ? 2 : 0) |
                            (moveUp    ? 4 : 0);
        final int event = player.update(actions);
        if (event != Player.NO_EVENT) {
            playSound(event);
        }
        for (int i = 0; i < guardians.length; ++i) {
            // A guardian hit marks the player dead for the check below. Touching
            // several guardians in one tick still costs only one life.
            if (guardians[i].overlaps(player.x, player.y, 20, 32)) {
                player.state = Player.STATE_DEAD;
                playSound(Player.EVENT_HURT);
            }
        }
        if (player.state == Player.STATE_DEAD) {
            vibrate(35, 150);
            // lives starts at 3 and the game ends only below 0, so the player gets four attempts.
            --lives;
            phase = 0;
            if (lives >= 0) {
                state = STATE_DEATH;
            } else {
                state = STATE_GAME_OVER;
            }
        }
        // This counts collected items, which report isDead. Once all are, the exit opens, so a room
        // with no items opens it at once.
        int collected = 0;
        for (int j = 0; j < items.length; ++j) {
            if (items[j].overlaps(player.x, player.y, 20, 32)) {
                addScore(100);
            }
            if (items[j].isDead()) {
                ++collected;
            }
        }
        if (collected == items.length) {
            exit.start();
            for (int k = 0; k < guardians.length; ++k) {
                guardians[k].onExitOpen();
            }
            // Only a 2x2 point at the player's (8, 16) offset enters the exit, not the whole body,
            // and not on a tick that has cost a life.
            if (state == STATE_PLAY && exit.overlaps(player.x + 8, player.y + 16, 2, 2)) {
                playSound(3);
                state = STATE_FADE;
            }
        }
        // Running out of time only marks death. Lives are taken on the next updateGame call.
        if (timeLeft <= 0) {
            player.state = Player.STATE_DEAD;
        }
        updateCamera();
    }

    /**
     * Each axis scrolls only where the level is larger than the view. targetX puts the player 24
     * pixels from the left when facing right and 88 when facing left. Steps of 8, 4, 2 or 1
     * pixels, chosen by remaining distance, ease in without overshooting; for example, a gap of 5
     * moves 4 and then 1.
     */
    private void updateCamera() {
        if (level.columns * 16 > SCREEN_SIZE) {
            targetX = 24 - player.x;
            if (!player.facingRight) {
                targetX += (SCREEN_SIZE - 64);
            }
            if (camX > targetX) {
                if (camX - 7 > targetX) {
                    camX -= 8;
                } else if (camX - 3 > targetX) {
                    camX -= 4;
                } else if (camX - 1 > targetX) {
                    camX -= 2;
                } else {
                    camX -= 1;
                }
            } else if (camX < targetX) {
                if (camX + 7 < targetX) {
                    camX += 8;
                } else if (camX + 3 < targetX) {
                    camX += 4;
                } else if (camX + 1 < targetX) {
                    camX += 2;
                } else {
                    camX += 1;
                }
            }
            // Keeps camX in [128 - columns * 16, 0] so the view never leaves the level.
            if (camX > 0) {
                camX = 0;
            } else if (camX < SCREEN_SIZE - level.columns * 16) {
                camX = SCREEN_SIZE - level.columns * 16;
            }
        }
        if (level.rows * 16 > PLAY_HEIGHT) {
            // Aims to keep the player's top edge 56 pixels down the viewport. Easing runs only
            // while the player stands, but the clamp always applies.
            targetY = PLAY_HEIGHT - player.y - 64;
            if (player.state == Player.STATE_STAND) {
                if (camY > targetY) {
                    if (camY - 7 > targetY) {
                    	camY -= 8;
                    } else if (camY - 3 > targetY) {
                        camY -= 4;
                    } else if (camY - 1 > targetY) {
                        camY -= 2;
                    } else {
                        camY -= 1;
                    }
                } else if (camY < targetY) {
                    if (camY + 7 < targetY) {
                    	camY += 8;
                    } else if (camY + 3 < targetY) {
                        camY += 4;
                    } else if (camY + 1 < targetY) {
                        camY += 2;
                    } else {
                        camY += 1;
                    }
                }
            }
            if (camY > 0) {
                camY = 0;
            } else if (camY < PLAY_HEIGHT - level.rows * 16) {
                camY = PLAY_HEIGHT - level.rows * 16;
            }
        }
        level.setScroll(-camX, -camY);
    }

    public void start(final int initialRoom, final boolean sound, final boolean vibration) {
        soundOn = sound;
        vibraOn = vibration;
        room = initialRoom;
        lives = 3;
        score = 0;
        scoreText = "0";
        phase = 0;
        state = STATE_START;
        running = true;
        gameThread = new Thread(this);
        // Runs at priority 1. The room itself is loaded on this thread in STATE_START.
        gameThread.setPriority(1);
        gameThread.start();
    }

    public void stop() {
    	// The loop exits after its current frame. run then resets to STATE_START and releases the
    	// level.
    	running = false;
    }

    protected void keyPressed(final int keyCode) {
        // setKeyState consumes movement keys; all other keys are handled here.
        if (!setKeyState(keyCode, true)) {
            switch (keyCode) {
            case Canvas.KEY_NUM5:
            case -5:
                if (minimap != null) {
                	minimap.toggle();
                }
                break;

            case Canvas.KEY_POUND:
                // Skipping needs the full sequence entered first and is refused once the game is
                // over.
                if (konamiDone && lives >= 0) {
                    state = STATE_NEXT_ROOM;
                }
                break;

            case Canvas.KEY_NUM0:
                midlet.mainMenu();
                break;
            }
        }

        // Every key, movement keys included, is matched against the sequence. Any mismatch
        // restarts it from the first key. Once completed it stays unlocked for the lifetime of
        // this screen.
        if (!konamiDone && keyCode == KONAMI_KEYS[konamiIndex]) {
            if (konamiIndex == KONAMI_KEYS.length - 1) {
                konamiDone = true;
            } else {
                ++konamiIndex;
            }
        } else {
            konamiIndex = 0;
        }
    }

    protected void keyReleased(final int keyCode) {
    	setKeyState(keyCode, false);
    }

    /**
     * Returns true only for movement keys. Keys 1 and 3 combine a direction with up. -3 and -4 are
     * the FullCanvas left and right arrow codes.
     */
    private boolean setKeyState(final int keyCode, final boolean value) {

        switch (keyCode) {
        case -3:
        case Canvas.KEY_NUM4:
            moveLeft = value;
            break;

        case Canvas.KEY_NUM6:
        case -4:
            moveRight = value;
            break;

        case -7:
        case -6:
        case Canvas.KEY_NUM2:
            moveUp = value;
            break;

        case Canvas.KEY_NUM1:
            moveLeft = value;
            moveUp = value;
            break;

        case Canvas.KEY_NUM3:
            moveRight = value;
            moveUp = value;
            break;

        default:
            return false;
        }

        return true;
    }

    public void run() {
        while (running) {
            final long before = System.currentTimeMillis();
            repaint();
            serviceRepaints();

            // The repaint comes before the update, so each frame shows the previous tick's state.
            switch (state) {
            case STATE_FADE:
                // Drains the remaining time into the score in steps of 31, and the last step adds
                // only what was left. For example, 40 left adds 31, then 9 as timeLeft reaches
                // -22, and the next tick moves on.
                if (timeLeft > 0) {
                    timeLeft -= 31;
                    if (timeLeft >= 0) {
                        addScore(31);
                    } else {
                        addScore(31 + timeLeft);
                    }
                } else {
                	state = STATE_NEXT_ROOM;
                }
                break;

            case STATE_DEATH:
                // Waits four ticks, then restarts the room.
                ++phase;
                if (phase > 3) {
                    phase = 0;
                    resetRoom();
                    updateCamera();
                    state = STATE_PLAY;
                }
                break;

            case STATE_GAME_OVER:
                ++phase;
                // The images are loaded once, on the first tick, after the level is released.
                if (topImage == null || bottomImage == null) {
                    releaseLevel();
                    topImage = midlet.getImageResource(19);
                    bottomImage = midlet.getImageResource(20);
                }
                // Returns to the menu after about 100 ticks, roughly 5.5 s at 55 ms, dropping the
                // images first.
                if (phase > 100) {
                	bottomImage = topImage = null;
                	midlet.mainMenu();
                }
                break;

            // Order matters. The timer, level and sprites advance before updateGame tests
            // collisions against their new positions, and the player frame advances last.
            case STATE_PLAY:
            	--timeLeft;
                level.animateTiles();
                for (int k = 0; k < items.length; ++k) {
                	items[k].advanceFrame();
                }
                for (int l = 0; l < guardians.length; ++l) {
                    guardians[l].onTick();
                }
                exit.advance();
                updateGame();
                player.updateFrame();
                break;

            case STATE_TEXT:
                ++phase;
                // From phase 4 the title shows for two ticks. STATE_DEATH then starts play on its
                // next tick.
                if (phase > 5) {
                    state = STATE_DEATH;
                }
                break;

            case STATE_NEXT_ROOM:
                // Past the last room the state stays STATE_NEXT_ROOM and control passes to the
                // midlet.
                ++room;
                if (room < roomCount) {
                    loadRoom(room);
                    phase = 4;
                    state = STATE_TEXT;
                } else {
                	midlet.displayMessage();
                }
                break;

            case STATE_START:
                loadRoom(room);
                phase = 4;
                state = STATE_TEXT;
                break;
            }

            // sleep the remainder of the 55 ms frame budget (~18 fps)
            frameTime = System.currentTimeMillis() - before;
            try {
                if (frameTime < 55L) {
                    Thread.sleep(55L - frameTime);
                } else {
                    Thread.yield();
                }
            } catch (final InterruptedException e) {
            }
        }

        // Cleanup after stop(), so the next start begins by loading a room.
        state = STATE_START;
        gameThread = null;
        releaseLevel();
    }
}

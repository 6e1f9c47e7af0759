/*
 * Runs a slingshot target game on one full-screen canvas. A game thread calls handleAction, update
 * and repaint about every 100 ms, while the key and pointer callbacks only store a pending action
 * for the next frame to consume. screenState picks the screen (intro, loading, splash, menu or
 * game), subState picks the menu page, and phase steps each shot through aiming, powering, flight,
 * hit animation and a post-shot check. Each level places targets in a small 3D world, and every
 * game frame moves them, flies the stone along an arc, projects both through two rotation matrices
 * and draws them in a 360 by 640 design area centred on the screen. Images load on a helper
 * thread, text is drawn from bitmap font sheets, and music and vibration follow two option flags.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Implements Runnable so the constructor can start a game thread on this same object. run keeps
 * looping only while gameThread still refers to the thread that is running it.
 */
public class HitKitPilCanvas extends GameCanvas implements Runnable {

    /**
     * Owning MIDlet, called to exit from the main menu and to pass the final score to verifyScore.
     */
    public HitKitPilMidlet midlet;

    /**
     * The thread running the frame loop. Assigning any other value to this field makes run leave
     * its loop after the current frame.
     */
    public Thread gameThread;
    /**
     * Created in initGame, not in the constructor, so buildLevel and the level motion in update
     * only work once a game has been started through initGame.
     */
    private Random random;
    /**
     * Shown on the help page by drawText, which wraps it to the page width. The embedded '\n'
     * characters force line breaks.
     */
    public static String helpText = "Aim and hit the pots placed at various positions.\n"
            + "Aim the pot and touch to fire.\n"
            + "Touch to get the desired power and then release it to hit the pot.\n"
            + "The moving cursor helps to aim the pot and the power bar helps to decide the force of the hit.";
    /**
     * Font cell sizes in pairs: index sizeIndex*2 is the cell width and sizeIndex*2+1 is the cell
     * height. drawText uses them to find a glyph on the sheet and to step down one line.
     */
    public final byte[] glyphSizes = {18, 20, 18, 20};
    /**
     * Screen states. Value 0 has no constant: it is the intro logo screen, which update turns into
     * STATE_LOADING after 20 frames.
     */
    public final static int STATE_LOADING = 1;
    public final static int STATE_SPLASH = 2;
    public final static int STATE_MENU = 3;
    public final static int STATE_GAME = 4;

    /**
     * Shot phases. setPhase resets the fields each phase needs, update advances them every frame
     * and handleAction reacts to select in them.
     */
    public final static int PHASE_BEGIN = 0;
    public final static int PHASE_AIMING = 1;
    public final static int PHASE_POWERING = 2;//get the power from selector
    public final static int PHASE_LAUNCHING = 3;//stone in flight
    public final static int PHASE_SUCCESS = 4;//hit animation

    /**
     * Phases 5 and 9 have no constant. setPhase, update and handleAction use the bare numbers for
     * the post-shot check (5) and for the falling-target sequence of challenge levels 9 and 12
     * (9).
     */
    public final static int PHASE_SHOW_BONUS = 6;
    public final static int PHASE_MISSED = 7;
    public final static int PHASE_GAMEOVER = 8;

    public final static int PHASE_TRAINING_DONE = 10;

    /**
     * Stored in mode. Training uses two training layouts in buildLevel; challenge uses levels 0 to
     * 14 and adds score, bonuses and target motion.
     */
    public final static int MODE_TRAINING = 0;
    public final static int MODE_CHALLENGE = 1;

    /**
     * Doubles as a raw key code: keyPressed compares the incoming key code with -7, and
     * pointerReleased calls keyPressed(ACTION_BACK) for taps in the bottom-right corner.
     */
    public final static int ACTION_BACK = -7;
    public final static int ACTION_UP = 1;
    public final static int ACTION_DOWN = 2;
    public final static int ACTION_LEFT = 3;
    public final static int ACTION_RIGHT = 4;
    public final static int ACTION_SELECT = 5;
    /**
     * The value run checks before it calls handleAction. An action stays pending until some code
     * sets it back to this value.
     */
    public final static int ACTION_NONE = 0;

    /**
     * Set from the key and pointer callbacks and consumed by the game thread in run. In the game
     * state handleAction leaves some actions set, so a held select is handled again on every frame
     * until a release clears it.
     */
    public byte pendingAction = ACTION_NONE;
    /**
     * True while the game is paused. It also changes the main menu to six rows, with resume at the
     * top, and shifts the menu index mapping in handleAction by one.
     */
    public boolean paused;

    /**
     * Real screen size read once in the constructor after switching to full screen. sizeChanged
     * does nothing, so later size changes are not picked up.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Fixed 360 by 640 design area. All game and menu coordinates are written in this space and
     * then moved onto the screen by the offsets.
     */
    private int designWidth;
    private int designHeight;

    /**
     * Centres the design area on the screen. For example, a 480 by 800 screen gives (480-360)>>1 =
     * 60 and (800-640)>>1 = 80, and a screen smaller than the design area gives negative offsets.
     */
    private int offsetX;
    private int offsetY;

    /**
     * 0 intro, 1 loading, 2 splash, 3 menu, 4 game. Always changed through setScreenState, except
     * for the resume menu item, which writes the field directly.
     */
    private byte screenState;
    /**
     * Menu page: 0 main list, 1 high scores, 2 settings, 3 help, 4 about, 5 training or challenge
     * choice, as drawMenu and handleAction treat them.
     */
    private byte subState;
    /**
     * Current shot phase. It is stored as a byte, so setPhase narrows its int argument.
     */
    private byte phase;
    /**
     * MODE_TRAINING or MODE_CHALLENGE. It selects the level layouts in buildLevel, the moving
     * targets in update and the win rules in phase 5.
     */
    private byte mode;

    /**
     * Default anchor for most drawImage calls, so image coordinates are top-left corners.
     */
    private int imageAnchor = Graphics.TOP | Graphics.LEFT;
    /**
     * Time the last frame took. run sleeps for whatever is left of 100 ms.
     */
    private long frameTime;
    private long frameStart;
    /**
     * Toggled every 8 splash frames, making "Touch to Start" blink about every 0.8 s.
     */
    private boolean blinkOn;
    /**
     * Number of rows on the current menu page. Page 0 sets 5 or 6, pages 2 and 5 set 2, and the
     * other pages keep the previous value.
     */
    private int menuCount;

    /**
     * Highlighted row on the current page. The back action restores it to the row that opened the
     * page.
     */
    public int menuSelection;
    /**
     * Menu layout in design pixels. menuItemWidth, menuItemHeight and menuSpacing are set only on
     * page 0. This works because setScreenState(STATE_MENU) always enters page 0 before any other
     * page.
     */
    private int menuX;
    private int menuY;
    private int menuSpacing;
    private int menuItemHeight;
    private int menuItemWidth;

    /**
     * Subtracted from every world point before rotation, so the rotations turn the scene about
     * this point before projection.
     */
    public int centerX;//the center point of 3d viewing
    public int centerY;
    public int centerZ;

    /**
     * Passed to Vec4.project for both the stone and the targets.
     */
    public int cameraDistance = 600;

    /**
     * Read only in initGame to build the rotation matrices. Changing it or yawAngle later has no
     * effect until the next initGame.
     */
    public int pitchAngle = 10;
    public int yawAngle = 0;
    /**
     * Built once per game in initGame. Both update methods apply pitch first and then yaw.
     */
    public Matrix4 pitchRotation;//Rotations along x axis and y axis
    public Matrix4 yawRotation;//Rotations along x axis and y axis
    /**
     * World position of the stone. setPhase(PHASE_BEGIN) resets it to the origin, and the flight
     * code in update rewrites it on every frame.
     */
    public Vec4 stonePoint;
    /**
     * Projected copy of stonePoint, rebuilt from it by updateStoneScreenPoint. drawGame uses its x
     * and y as the stone's drawing position.
     */
    public Vec4 stoneScreenPoint;
    /**
     * World positions of the current level's targets, one per entry of targets. buildLevel creates
     * them and update moves them in the moving challenge levels.
     */
    public Vec4 objectPoints[];
    /**
     * Projected copies of objectPoints. buildLevel first fills them with unprojected world
     * coordinates, and updateScreenPoints replaces them with projected ones on every game frame.
     * The drawing code and the big bird use these.
     */
    public Vec4 screenPoints[];

    /**
     * General frame counter. The intro countdown, the splash blink and the target motion in update
     * all use it. setPhase(PHASE_BEGIN) and phase 9 reset it.
     */
    public int tick;
    /**
     * Step counter reused by aiming (cursor sweep), powering (power level) and the hit animation
     * (frame pacing).
     */
    public int animStep;
    /**
     * Triangle-wave value computed in update from tick for bobbing and swinging targets.
     * drawTargets also uses it to pick the swinging pot frame.
     */
    public int swing;
    /**
     * Ever-growing counter that slides the hanging targets sideways in challenge levels 9 and 12.
     * Nothing shown resets it.
     */
    public int drift;
    /**
     * Speed of the target falling in phase 9. It grows by 2 per frame, and the drop per frame is
     * four times this speed.
     */
    public int fallSpeed;

    /**
     * Vertical shift of the play field. Drawing code translates by -scrollOffset around world
     * sprites and by +scrollOffset back. Fixed rope endpoints add scrollOffset to cancel the
     * shift.
     */
    public int scrollOffset = 60;
    /**
     * Shots fired in the current level, counted on release in keyReleased. Phase 5 compares it
     * with the target count to pick the level bonus.
     */
    public int shotCount;
    /**
     * Bonus worked out in phase 5 when a level is cleared. It is shown on the bonus banner and
     * added to score when the player selects past it.
     */
    public int levelBonus;
    /**
     * Level number within the current mode. The bonus screen advances it, and initGame and
     * startLevelMode set it back to 0.
     */
    public int levelIndex;
    /**
     * Two lines drawn on the about page.
     */
    public static String[] aboutLines = {"Version 1.0", "Developed by"};

    /**
     * Launch point of the stone: horizontally centred, at height 15 and depth 600. Every target
     * formula in buildLevel and the flight arc in update start from it.
     */
    private int originX;
    private int originY;
    private int originZ;
    /**
     * Column of the 17-pixel stone sprite strip. It is radius/200 up to radius 600 and 3 beyond,
     * so the stone sprite changes as it travels.
     */
    private int stoneFrame;
    /**
     * Shared scratch value. buildLevel leaves the last target's angle here, then a select while
     * aiming overwrites it with 360 - cursorAngle, and that value steers the flight.
     */
    private int angle;
    /**
     * Charge shown on the power bar and used to set the shot range. Holding select raises it by 2
     * per frame, modulo 65, so it cycles through 0 to 64.
     */
    private int powerLevel;
    /**
     * Horizontal distance of the shot. keyReleased sets it to 480 + powerLevel*24, so it runs from
     * 480 at no charge to 2016 at powerLevel 64. buildLevel also uses it as scratch.
     */
    private int range;
    /**
     * Distance the stone has travelled. It is reset to 0 when the stone launches and grows by 64
     * per frame until it passes range. buildLevel also uses it for target placement.
     */
    private int radius;
    /**
     * Cursor angle in degrees. While aiming it sweeps between 210 and 330, so the launch angle 360
     * - cursorAngle stays between 30 and 150.
     */
    private int cursorAngle;
    private int cursorX;
    private int cursorY;
    /**
     * Top-left of the slingshot piston sprite. The piston is drawn lower by twice the current
     * charge.
     */
    private int pistonX;
    private int pistonY;
    /**
     * Pull on the slingshot band, 0 to 14. It grows by one per charging frame and moves the band
     * and piston down by twice its value.
     */
    private int powerCharge;
    /**
     * One Ball per target. flags holds its state: 0 standing and hittable, 1 hit and animating, 2
     * gone after the animation, 3 knocked loose in levels 9 and 12.
     */
    public Ball targets[];
    /**
     * Length of targets, objectPoints and screenPoints for the current level. The loops in update,
     * draw and collision code run up to it.
     */
    private int targetCount;
    /**
     * Targets hit so far in this level. Phase 5 compares it with targetCount to decide between
     * another shot and the level's end.
     */
    private int hitCount;
    /**
     * Column of the pot-break animation strip, each 160 pixels wide. It rises every second frame,
     * and after frame 4 the shot moves on to phase 5.
     */
    private int animFrame;
    /**
     * Set when challenge level 3 is built. The draw code shows level 3's rope and pot only while
     * it is true.
     */
    private boolean ropeVisible;
    /**
     * Index of the target struck on the current flight frame, or -1. Phase 5 in levels 9 and 12
     * checks for 0 to trigger the falling second target.
     */
    private int hitTarget;
    /**
     * Index 0 switches music and index 1 switches vibration, each 1 for on and 0 for off. The
     * settings page flips a flag with 1 - value and shows label row 2 for on and row 3 for off.
     */
    public byte[] optionFlags = {1, 1};
    private Image introLogoImage;
    private Image skyImage;
    private Image plantsImage;
    private Image splashImage;
    private Image menuTextImage;
    private Image menuSelectorImage;
    private Image settingsTextImage;
    private Image logoImage;
    private Image textModeImage;
    /**
     * Five scores listed on the high-score page next to highScoreNames at the same index.
     */
    public int[] highScores = {0, 0, 0, 0, 0};
    /**
     * Two bitmap font sheets, indexed by drawText's sizeIndex. Index 0 is loaded from
     * fontclass1.png and index 1 from fontclass.png.
     */
    private Image[] fontImages;

    /**
     * Training level 0 draws the stick image at the same index as the target. That level has one
     * target, so only index 0 is used there.
     */
    private Image[] stickImages;
    private Image farmDollImage;
    private Image[] potImages;
    private Image[] spotImages;
    private Image stickHorizontalImage;
    private Image potStraightImage;
    private Image potAlignedImage;
    private Image angleSelectorImage;
    private Image angleSelectorBarImage;
    private Image powerSelectorImage;
    private Image stoneImage;
    private Image stonePistonImage;
    private Image bandImage;
    private Image giantWheelImage;
    private Image animPotImage;
    private Image littleBirdImage;
    private Image bigBirdImage;
    private Image birdFlyingImage;
    /**
     * Challenge score. Each hit adds 50, cleared levels add their bonus, and the knock-loose
     * events in levels 9 and 12 add 100.
     */
    private int score;
    /**
     * Frame of the giant-wheel strip, cycling 0 to 11 in levels 5 and 6 to match the targets
     * turning with the wheel.
     */
    private int wheelFrame;
    /**
     * Big-bird state: 0 flying toward a target, 2 flying away up and right, 3 respawning. Drawing
     * also handles a value of 1 with a perched sprite.
     */
    private int flightState;
    /**
     * Little-bird flock: birdFrame cycles 0 to 3, birdX moves left 8 pixels per frame, and
     * birdPattern 0 to 4 picks the flock shape drawn by drawBirds.
     */
    private int birdFrame;
    private int birdX;
    private int birdY;
    private int birdPattern;
    /**
     * Big bird: position, animation frame and the index of the target it flies to. bigBirdTarget
     * is always drawn below targetCount.
     */
    private int bigBirdFrame;
    private int bigBirdX;
    private int bigBirdTarget;
    private int bigBirdY;
    private Image stoneShooterImage;
    private Image stoneInPistonImage;

    /**
     * Names shown on the high-score page, one per row.
     */
    public String[] highScoreNames = {" - ", " - ", " - ", " - ", " - "};
    /**
     * Glyph advance widths per font size. drawText indexes a row with the character code minus
     * '!', so only characters above the space and up to 127 are looked up here.
     */
    public final static byte[][] glyphWidths = {
        {3, 6, 12, 10, 15, 12, 3, 6, 6, 6, 11, 3, 6, 3, 7, 9, 6, 9, 9, 10, 9, 9, 9, 9, 9, 3, 3, 9, 10, 10, 9, 18, 12, 11, 12, 12, 11, 10, 13, 12, 3, 8, 12, 9, 14, 12, 13, 11, 13, 13, 11, 11, 12, 12, 18, 12, 13, 11, 5, 7, 5, 8, 11, 4, 9, 9, 8, 9, 9, 7, 9, 9, 3, 5, 9, 3, 13, 9, 9, 9, 9, 6, 8, 5, 9, 10, 14, 9, 10, 9, 7, 3, 7, 11, 0, 0},
        {3, 6, 12, 10, 15, 12, 3, 6, 6, 6, 11, 3, 6, 3, 7, 9, 6, 9, 9, 10, 9, 9, 9, 9, 9, 3, 3, 9, 10, 10, 9, 18, 12, 11, 12, 12, 11, 10, 13, 12, 3, 8, 12, 9, 14, 12, 13, 11, 13, 13, 11, 11, 12, 12, 18, 12, 13, 11, 5, 7, 5, 8, 11, 4, 9, 9, 8, 9, 9, 7, 9, 9, 3, 5, 9, 3, 13, 9, 9, 9, 9, 6, 8, 5, 9, 10, 14, 9, 10, 9, 7, 3, 7, 11, 0, 0}
    };
    /**
     * Player for the current sound. The play methods create it, and stopMusic and silenceMusic
     * close it and clear the field.
     */
    private Player music;

    /**
     * Switches to full screen before reading the size so the offsets centre the design area on the
     * whole display. It then loads the intro logo and starts the frame loop in screen state 0.
     */
    public HitKitPilCanvas(HitKitPilMidlet midlet) {
        // Passing false to GameCanvas keeps the normal key event callbacks, which the game relies
        // on through keyPressed, keyReleased and keyRepeated.
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        designWidth = 360;
        designHeight = 640;
        // The shift halves the spare space on each side. For a 360 by 640 screen both offsets are
        // 0.
        offsetX = (screenWidth - designWidth) >> 1;
        offsetY = (screenHeight - designHeight) >> 1;
        try {
            // Loaded here rather than in loadImages because screens 0 and 1 paint it before the
            // other images exist. If loading fails, the stack trace is printed and the field stays
            // null.
            introLogoImage = Image.createImage("/res/logoNext.png");
        } catch (Exception e) {
            System.out.println("ex image io ");
            e.printStackTrace();
        }
        // Starts on the intro screen. update counts tick past 20 frames (about 2 s) and then moves
        // to loading.
        setScreenState((byte) 0);
        // Started last so every field above is set before run first reads them.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Switches the top-level screen and sets up what the new screen needs. Some targets chain on:
     * loading starts the image thread, which later switches to the splash screen itself.
     */
    public final void setScreenState(byte state) {
        screenState = state;
        switch (screenState) {
            case 0:
                tick = 0;
                break;
            case STATE_LOADING:
                tick = 0;
                // Returns at once. The image thread it starts calls setScreenState(STATE_SPLASH)
                // when it is done, so the loading screen shows until then.
                loadImages();
                break;
            case STATE_SPLASH:
                break;
            case STATE_MENU:
                // Always enters the main list first. This sets the menu sizes that the other pages
                // reuse, and the selection is then reset to the top row.
                setSubState((byte) 0);
                menuSelection = 0;
                break;
            case STATE_GAME:
                // Entering the game always goes through PHASE_BEGIN, which rebuilds the current
                // level, so the stone, matrices and random must already exist.
                setPhase(PHASE_BEGIN);
                break;
        }
    }

    /**
     * Sets layout and row count for a menu page. Page 0 must come first because only it reads
     * menuTextImage to set the row size and spacing.
     */
    public final void setSubState(byte state) {
        subState = state;
        switch (subState) {
            case 0:
                // When paused, an extra resume row is listed above the five normal rows.
                menuCount = paused ? 6 : 5;
                menuX = 175;
                menuY = 200;
                menuItemWidth = menuTextImage.getWidth();
                // menuTextImage holds six stacked labels, so one row is a sixth of its height. The
                // image must already be loaded, which is true once the splash has been passed.
                menuItemHeight = menuTextImage.getHeight() / 6;
                menuSpacing = 50;
                break;
            case 1:
                menuX = 120;
                menuY = 200;
                break;
            // Settings page with two rows, music and vibration. Selection starts on the first row.
            case 2:
                menuCount = 2;
                menuSelection = 0;
                menuX = 120;
                menuY = 200;
                break;
            // Help page. It has no selectable rows, so menuCount keeps its old value.
            case 3:
                menuSelection = 0;
                menuX = 120;
                menuY = 180;
                break;
            case 4:
                menuX = 80;
                menuY = 200;
                break;
            // Mode choice page: row 0 training, row 1 challenge.
            case 5:
                menuCount = 2;
                menuSelection = 0;
                menuX = 140;
                menuY = 200;
                break;
        }
    }

    /**
     * Sets up a fresh game: view centre, stone origin, rotation matrices and random generator,
     * then level 0 with score 0. setScreenState comes last because its PHASE_BEGIN step uses all
     * of these.
     */
    private void initGame() {
        // The centre sits in the middle of the design area, so the projection is centred on the
        // play field.
        centerX = designWidth / 2;
        centerY = designHeight / 2;
        centerZ = 0;

        // starting point of the stone
        originX = designWidth / 2;
        // The stone starts 15 units high and 600 units deep. Every target's depth is 600 plus
        // radius times the cosine of its angle.
        originY = 15;
        originZ = 600;

        // stoneScreenPoint starts as a plain copy and is projected straight after by
        // updateStoneScreenPoint.
        stonePoint = new Vec4(originX, originY, originZ);
        stoneScreenPoint = new Vec4(stonePoint.coords[0], stonePoint.coords[1], stonePoint.coords[2]);
        pitchRotation = new Matrix4();
        yawRotation = new Matrix4();
        pitchRotation.rotateX(pitchAngle);//Do the view rotations along x axis first
        yawRotation.rotateY(yawAngle);//Then along y axis
        // A fresh generator per game, needed before buildLevel places targets at random angles.
        random = new Random();
        updateStoneScreenPoint();

        // Score and level are reset before the screen switch so the level built by PHASE_BEGIN is
        // level 0 of the mode chosen on the menu.
        levelIndex = 0;
        score = 0;
        setScreenState((byte) STATE_GAME);
    }

    /**
     * Stores the phase and then runs its entry work: resetting counters, building the level,
     * scoring a hit, or starting sound and vibration. Any exception is printed and swallowed, and
     * by then the phase byte has already been changed.
     */
    public final void setPhase(int value) {
        try {
            this.phase = (byte) value;

            switch (phase) {
                case PHASE_BEGIN:
                    // Closes any sound still playing before the level restarts.
                    stopMusic();
                    silenceMusic();
                    // Puts the stone back on the launch point in both world and screen copies.
                    stonePoint.set(originX, originY, originZ);
                    stoneScreenPoint.set(stonePoint.coords[0], stonePoint.coords[1], stonePoint.coords[2]);
                    // Places the aim cursor at angle 270 on a 55-unit circle around (180, 600).
                    // The aiming phase then moves it on a 58-unit circle.
                    cursorAngle = 270;
                    cursorX = 180 + (55 * Trig.sin(cursorAngle) >> 14);
                    cursorY = 600 + (55 * Trig.cos(cursorAngle) >> 14);

                    // Piston rest position; drawing lowers it by twice the band charge.
                    pistonX = 172;
                    pistonY = 581;
                    powerCharge = 0;
                    animStep = 0;
                    range = 0;
                    hitCount = 0;
                    levelBonus = 0;
                    tick = 0;
                    shotCount = 0;
                    // Built last so the level starts with the hit, shot and bonus counters already
                    // cleared. A restart from the bonus or miss screen therefore rebuilds the
                    // whole level.
                    buildLevel();
                    break;
                case PHASE_AIMING:
                    // Entered after each shot that leaves targets standing. Zeroing animStep
                    // restarts the cursor sweep: the first update makes animStep 4, so cursorAngle
                    // starts at 330 - 116 = 214.
                    powerLevel = 0;
                    animStep = 0;
                    break;
                case PHASE_POWERING:
                    // Each charge starts from an empty bar and a slack band.
                    animStep = 0;
                    powerLevel = 0;
                    powerCharge = 0;
                    break;
                case PHASE_LAUNCHING:
                    // radius restarts at 0 so the flight begins at the origin. range was set by
                    // keyReleased just before this call.
                    powerCharge = 0;
                    radius = 0;
                    break;
                // Post-shot check. update decides on the next frame whether to aim again, show the
                // bonus, finish training or end the game.
                case 5:
                    stopMusic();
                    break;
                // Start of the falling-target sequence used by challenge levels 9 and 12.
                case 9:
                    tick = 0;
                    fallSpeed = 0;
                    break;
                case PHASE_SUCCESS:
                    // Each hit is worth 50 points. Training also adds these, but the
                    // training-complete phase sets score back to 0.
                    score += 50;
                    animFrame = 0;
                    // Vibration and the first track follow the two option flags.
                    vibrate();
                    playTrackOne();
                    break;
                case PHASE_TRAINING_DONE:
                    // Clears the training points so the challenge starts from 0.
                    score = 0;
                    break;
                case PHASE_SHOW_BONUS://6
                    playTrackTwo();
                    break;
                case PHASE_MISSED://7
                case PHASE_GAMEOVER://8
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Discards the previous level and builds targets for the current mode and levelIndex. Every
     * target uses the same arc formula as the stone in flight, so a standing target sits where a
     * shot with its range and angle reaches at its radius. It ends by restarting the birds, which
     * need targetCount.
     */
    public final void buildLevel() {
        // Old arrays are dropped before the new ones are sized for this level's target count.
        objectPoints = null;
        screenPoints = null;
        targets = null;

        switch (mode) {
            case MODE_TRAINING:

                switch (levelIndex) {
                    case 0:
                        //single target at a random angle
                        targetCount = 1;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // Launch angle between 360-(218+91) = 51 and 360-218 = 142. The absolute
                        // value of the remainder keeps the random part between 0 and 91, which
                        // lies inside the 30 to 150 range the cursor can reach.
                        angle = 360 - (218 + Math.abs(random.nextInt() % 92));
                        // Picks radius 320 or 512 at random. Even for Integer.MIN_VALUE, where
                        // Math.abs stays negative, the remainder by 2 is 0, so one of the two
                        // values is still chosen.
                        radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                        // Pairs each radius with the shot range that lands there. Range 768 comes
                        // from powerLevel (768-480)/24 = 12, reached after 6 charging frames, and
                        // 864 from powerLevel 16, reached after 8.
                        range = radius == 320 ? 768 : 864;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            // Horizontal position on the launch circle. Trig returns integer sines
                            // and cosines that the code scales back down with >>14.
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            // Height on the stone's arc. The cosine argument radius*180/range runs
                            // from 0 to 180 as the stone flies. For radius 320 and range 768 the
                            // factor is 256 and the argument 75, and for 512 and 864 they are 288
                            // and 106.
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            // Depth from the launch point. Because the stone's radius advances in
                            // steps of 64, it passes exactly through radii 320 and 512.
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            // Screen copy starts as the world point until updateScreenPoints
                            // projects it on the next frame.
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            // Every target in this layout uses the same Ball settings. The
                            // collision test reads the target's width and height.
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 1:
                        //two static balls placed in a semicircle
                        targetCount = 2;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            // Training level 1 puts the first target between 111 and 142 and the
                            // second between 59 and 90. Each target picks its own radius and
                            // range.
                            angle = i == 0 ? 360 - (218 + Math.abs(random.nextInt() % 32)) : 360 - (270 + Math.abs(random.nextInt() % 32));
                            radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                            range = radius == 320 ? 768 : 864;
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                }
                break;
            case MODE_CHALLENGE:
                switch (levelIndex) {
                    case 0:
                        //four static balls placed in a semicircle
                        targetCount = 4;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        for (int i = 0; i < targetCount; i++) {
                            if (i == 0) {
                                // Four bands, one per target: 131 to 142, 103 to 114, 79 to 90 and
                                // 37 to 60. The targets are spread across the arc in the same
                                // order as their index.
                                angle = 360 - (218 + Math.abs(random.nextInt() % 12));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            } else if (i == 1) {
                                angle = 360 - (246 + Math.abs(random.nextInt() % 12));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            } else if (i == 2) {
                                angle = 360 - (270 + Math.abs(random.nextInt() % 12));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            } else {
                                angle = 360 - (300 + Math.abs(random.nextInt() % 24));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            }
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }

                        break;

                    case 1:
                        //two balls sweeping sideways
                        targetCount = 2;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        for (int i = 0; i < targetCount; i++) {
                            // Only the radii are used for placement here. update rewrites x from
                            // tick on every frame, sweeping the two targets around 120 degrees
                            // apart. The pairs are 512 with 1056 (powerLevel 24) and 320 with 864.
                            radius = (Math.abs(random.nextInt()) % 2 == 0) ? 512 : 320;
                            range = radius == 320 ? 864 : 1056;
                            angle = 30;
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();

                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;

                    case 2:
                        //two balls bobbing up and down
                        targetCount = 2;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // Fixed radius 320 and range 864. update replaces the heights with
                        // opposing bobbing values on every frame.
                        radius = 320;
                        range = 864;
                        angle = 30;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            // One angle band per target, 111 to 142 and 43 to 90. update moves a
                            // target's x to a new random angle whenever its bob reaches an end.
                            angle = i == 0 ? 360 - (218 + Math.abs(random.nextInt() % 32)) : 360 - (270 + Math.abs(random.nextInt() % 48));
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 3:
                        //Single ball suspended to a moving rope
                        targetCount = 1;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // One pendulum target. Radius 640 is ten stone steps and range 1056 is
                        // powerLevel 24. update swings the target along a 560-unit arc while it
                        // stands.
                        angle = 30;
                        radius = 640;
                        range = 1056;
                        // Turns on the rope and pot drawing for this level in drawTargets.
                        ropeVisible = true;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 4:
                        //three balls swinging on ropes
                        targetCount = 3;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // All three targets start at the same point. update gives each its own
                        // pivot (-320, 120 or 480) on the first frame.
                        angle = 30;
                        radius = 320;
                        range = 864;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 5:
                        // Rotating position of three balls sliding along a wheel plane
                        targetCount = 3;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // The three wheel targets are placed by update on a 248-unit circle 120
                        // degrees apart. The arc values only leave a depth of originZ plus radius
                        // times cos 90.
                        angle = 90;
                        radius = 320;
                        range = 816;
                        wheelFrame = 0;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            // x and y are then set to fixed values. The first wheel update
                            // replaces them for every standing target.
                            objectPoints[i].coords[0] = 120 + (320 * Trig.sin(180) >> 14);
                            objectPoints[i].coords[1] = 140 + (320 * Trig.cos(180) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 6:
                        //Rotating position of Six balls sliding along two wheel plane
                        targetCount = 6;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // Six targets on two wheels. update puts indices 0 to 2 on the left wheel
                        // and 3 to 5 on the right.
                        wheelFrame = 0;
                        angle = 90;
                        radius = 320;
                        range = 816;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            objectPoints[i].coords[0] = 120 + (320 * Trig.sin(180) >> 14);
                            objectPoints[i].coords[1] = 160 + (320 * Trig.cos(180) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 7:
                        //nine static targets on three stands
                        targetCount = 9;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // Nine targets on three stands of three, all with radius 512 and range
                        // 864.
                        radius = 512;
                        range = 864;
                        angle = 94;
                        // No target struck yet on this level.
                        hitTarget = -1;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            // The angle changes only at the first target of each stand (0, 3, 6).
                            // The next two targets reuse it and stack upward on the same stand.
                            if (i == 0) {
                                angle = 92;
                            } else if (i == 3) {
                                angle = 50;
                            } else if (i == 6) {
                                angle = 140;
                            }
                            // The extra 18 pixels line the targets up with the stands that
                            // drawTargets draws in this level.
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14) + 18;
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);

                            // Upper targets on each stand: fixed x nudges and height steps of
                            // about 80 to 90 units per level of the stand.
                            if (i == 1) {
                                objectPoints[i].coords[0] += 8;
                                objectPoints[i].coords[1] += 91;
                            } else if (i == 2) {
                                objectPoints[i].coords[0] += 12;
                                objectPoints[i].coords[1] += 180;
                            }
                            if (i == 4) {
                                objectPoints[i].coords[0] += 10;
                                objectPoints[i].coords[1] += 82;
                            } else if (i == 5) {
                                objectPoints[i].coords[0] += 18;
                                objectPoints[i].coords[1] += 162;
                            }
                            if (i == 7) {
                                objectPoints[i].coords[0] += 0;
                                objectPoints[i].coords[1] += 76;
                            } else if (i == 8) {
                                objectPoints[i].coords[0] -= 2;
                                objectPoints[i].coords[1] += 150;
                            }
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            // i % 3 gives types 0, 1, 2 from the bottom of each stand to the top,
                            // and drawTargets uses the type to pick the spot image.
                            targets[i] = new Ball(58, 58, i % 3);
                        }
                        break;
                    case 8:
                        //fifteen static targets on five stands
                        targetCount = 15;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        radius = 512;
                        range = 864;
                        angle = 94;
                        hitTarget = -1;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            // Same scheme as level 7 with two more stands, at angles 70 (targets 9
                            // to 11) and 115 (targets 12 to 14).
                            if (i == 0) {
                                angle = 92;
                            } else if (i == 3) {
                                angle = 50;
                            } else if (i == 6) {
                                angle = 140;
                            } else if (i == 9) {
                                angle = 70;
                            } else if (i == 12) {
                                angle = 115;
                            }
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14) + 18;
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);

                            if (i == 1) {
                                objectPoints[i].coords[0] += 8;
                                objectPoints[i].coords[1] += 91;
                            } else if (i == 2) {
                                objectPoints[i].coords[0] += 12;
                                objectPoints[i].coords[1] += 180;
                            }
                            if (i == 4) {
                                objectPoints[i].coords[0] += 10;
                                objectPoints[i].coords[1] += 82;
                            } else if (i == 5) {
                                objectPoints[i].coords[0] += 18;
                                objectPoints[i].coords[1] += 162;
                            }
                            if (i == 7) {
                                objectPoints[i].coords[0] += 0;
                                objectPoints[i].coords[1] += 76;
                            } else if (i == 8) {
                                objectPoints[i].coords[0] -= 2;
                                objectPoints[i].coords[1] += 150;
                            }
                            if (i == 10) {
                                objectPoints[i].coords[0] += 6;
                                objectPoints[i].coords[1] += 86;
                            } else if (i == 11) {
                                objectPoints[i].coords[0] += 7;
                                objectPoints[i].coords[1] += 172;
                            }
                            if (i == 13) {
                                objectPoints[i].coords[0] += 4;
                                objectPoints[i].coords[1] += 90;
                            } else if (i == 14) {
                                objectPoints[i].coords[0] += 4;
                                objectPoints[i].coords[1] += 174;
                            }
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, i % 3);
                        }

                        break;
                    case 9:
                        //four moving targets
                        targetCount = 4;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // Targets 0 and 1 use radius 768 (twelve stone steps) and range 1536,
                        // which is powerLevel 44 after 22 charging frames.
                        radius = 768;
                        range = 1536;
                        angle = 90;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            // Targets 0 and 1 start at 90, target 2 at 130 and target 3 at 50.
                            angle = i < 2 ? 90 : (i == 2) ? 130 : 50;
                            // From target 2 on, the radius and range change to 512 and 716 for the
                            // lower pair.
                            if (i != 0 && i != 1) {
                                radius = 512;
                                range = 716;
                            }
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            // Target 1 is lowered 130 units after its screen copy was taken, so it
                            // hangs under target 0 at the same x. Hitting target 0 then knocks
                            // target 1 loose in phase 9.
                            if (i == 1) {
                                objectPoints[i].coords[1] -= 130;
                            }
                            // Larger 92 Ball for all four targets of this level.
                            targets[i] = new Ball(92, 92, 0);
                        }
                        break;
                    case 10:
                        //four static targets
                        targetCount = 4;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        for (int i = 0; i < targetCount; i++) {
                            if (i == 0) {
                                // Like challenge level 0 but with wider random bands of 16 and 24
                                // degrees.
                                angle = 360 - (218 + Math.abs(random.nextInt() % 16));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            } else if (i == 1) {
                                angle = 360 - (246 + Math.abs(random.nextInt() % 16));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            } else if (i == 2) {
                                angle = 360 - (270 + Math.abs(random.nextInt() % 16));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            } else {
                                angle = 360 - (300 + Math.abs(random.nextInt() % 24));
                                radius = (Math.abs(random.nextInt()) % 2 == 0) ? 320 : 512;
                                range = radius == 320 ? 768 : 864;
                            }
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }

                        break;
                    case 11:
                        //four targets moving up and down
                        targetCount = 4;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // Fixed radius 320 and range 864. update moves all four targets up and
                        // down, two rising while two fall.
                        radius = 320;
                        range = 864;
                        angle = 30;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            if (i == 0) {
                                angle = 360 - (218 + Math.abs(random.nextInt() % 16));
                            } else if (i == 1) {
                                angle = 360 - (246 + Math.abs(random.nextInt() % 16));
                            } else if (i == 2) {
                                angle = 360 - (270 + Math.abs(random.nextInt() % 16));
                            } else {
                                angle = 360 - (300 + Math.abs(random.nextInt() % 24));
                            }
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 12:
                        //three moving targets
                        targetCount = 3;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        // Targets 0 and 1 use radius 512 and range 1536. update slides them
                        // sideways together on a 640-unit circle.
                        angle = 90;
                        radius = 512;
                        range = 1536;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            // Target 2 is placed nearer, at radius 200 and range 864, and is drawn
                            // as a pot rather than a spot.
                            if (i == 2) {
                                angle = 90;
                                radius = 200;
                                range = 864;
                            }
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            // Target 1 is lowered 100 units below target 0 so a hit on target 0
                            // can knock it loose, as in level 9.
                            if (i == 1) {
                                objectPoints[i].coords[1] -= 100;
                            }
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(92, 92, 0);
                        }
                        break;
                    case 13:
                        //All moving objects
                        targetCount = 10;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        radius = 320;
                        range = 864;
                        angle = 30;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            if (i == 0) {
                                angle = 360 - (218 + Math.abs(random.nextInt() % 16));
                            } else if (i == 1) {
                                angle = 360 - (246 + Math.abs(random.nextInt() % 16));
                            } else if (i == 2) {
                                angle = 360 - (270 + Math.abs(random.nextInt() % 16));
                            } else if (i == 3) {
                                angle = 360 - (200 + Math.abs(random.nextInt() % 16));
                            } else if (i == 5) {
                                angle = 360 - (190 + Math.abs(random.nextInt() % 16));
                            } else if (i == 6) {
                                angle = 360 - (200 + Math.abs(random.nextInt() % 16));
                            } else if (i == 7) {
                                angle = 360 - (340 + Math.abs(random.nextInt() % 16));
                            } else if (i == 9) {
                                angle = 360 - (330 + Math.abs(random.nextInt() % 16));
                            } else {
                                angle = 360 - (320 + Math.abs(random.nextInt() % 24));
                            }
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                    case 14:
                        //All moving objects
                        targetCount = 10;
                        objectPoints = new Vec4[targetCount];
                        screenPoints = new Vec4[targetCount];
                        targets = new Ball[targetCount];
                        radius = 320;
                        range = 864;
                        angle = 30;
                        for (int i = 0; i < targetCount; i++) {
                            objectPoints[i] = new Vec4();
                            screenPoints[i] = new Vec4();
                            if (i == 0) {
                                angle = 360 - (218 + Math.abs(random.nextInt() % 16));
                            } else if (i == 1) {
                                angle = 360 - (246 + Math.abs(random.nextInt() % 16));
                            } else if (i == 2) {
                                angle = 360 - (270 + Math.abs(random.nextInt() % 16));
                            } else if (i == 3) {
                                angle = 360 - (200 + Math.abs(random.nextInt() % 16));
                            } else if (i == 5) {
                                angle = 360 - (190 + Math.abs(random.nextInt() % 16));
                            } else if (i == 6) {
                                angle = 360 - (200 + Math.abs(random.nextInt() % 16));
                            } else if (i == 7) {
                                angle = 360 - (340 + Math.abs(random.nextInt() % 16));
                            } else if (i == 9) {
                                angle = 360 - (330 + Math.abs(random.nextInt() % 16));
                            } else {
                                angle = 360 - (320 + Math.abs(random.nextInt() % 24));
                            }
                            objectPoints[i].coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                            objectPoints[i].coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                            objectPoints[i].coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
                            targets[i] = new Ball(58, 58, 0);
                        }
                        break;
                }
                break;
        }
        // The flock restarts off the right edge at x 360 to 479 and height 250 to 299, with one of
        // five patterns.
        birdX = designWidth + Math.abs(random.nextInt() % 120);
        birdY = 250 + Math.abs(random.nextInt() % 50);
        birdFrame = 0;
        birdPattern = Math.abs(random.nextInt() % 5);
        // The big bird starts up to 499 pixels left of the screen.
        bigBirdX = 0 - Math.abs(random.nextInt() % 500);
        bigBirdY = 200 + Math.abs(random.nextInt() % 50);
        // Remainder by targetCount then Math.abs gives an index from 0 to targetCount-1.
        // targetCount must already be set for the new level.
        bigBirdTarget = Math.abs(random.nextInt() % targetCount);
        flightState = 0;

    }

    /**
     * Loads every menu and game image on a separate thread so the frame loop keeps painting the
     * loading screen. It always ends by switching to the splash screen.
     */
    private void loadImages() {

        // If any image fails, the catch prints the error, the images after it stay null, and the
        // splash switch still runs.
        Thread imageThread = new Thread(new Runnable() {
            public final void run() {
                try {
                    skyImage = Image.createImage("/res/bgSky.png");
                    plantsImage = Image.createImage("/res/plants.png");
                    Image.createImage("/res/title.png");
                    splashImage = Image.createImage("/res/splash.png");
                    menuTextImage = Image.createImage("/res/menutext.png");
                    menuSelectorImage = Image.createImage("/res/menuSelector.png");
                    // Index 1 gets fontclass.png and index 0 gets fontclass1.png. drawText picks
                    // the sheet by its sizeIndex.
                    fontImages = new Image[2];
                    fontImages[1] = Image.createImage("/res/fontclass.png");
                    fontImages[0] = Image.createImage("/res/fontclass1.png");
                    settingsTextImage = Image.createImage("/res/settingstext.png");
                    logoImage = Image.createImage("/res/logo1.png");
                    textModeImage = Image.createImage("/res/textmode.png");
                    stickImages = new Image[4];

                    // Four numbered stick images, stick0 to stick3.
                    for (int i = 0; i < 4; i++) {
                        stickImages[i] = Image.createImage("/res/stick" + i + ".png");
                    }
                    stickHorizontalImage = Image.createImage("/res/stickHorizontal.png");

                    giantWheelImage = Image.createImage("/res/giantWheel.png");

                    potImages = new Image[2];
                    for (int i = 0; i < 2; i++) {
                        potImages[i] = Image.createImage("/res/pot" + i + ".png");
                    }
                    spotImages = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        spotImages[i] = Image.createImage("/res/spot" + i + ".png");
                    }
                    potStraightImage = Image.createImage("/res/potStraight.png");
                    potAlignedImage = Image.createImage("/res/potaligned.png");
                    farmDollImage = Image.createImage("/res/farmDoll.png");
                    angleSelectorImage = Image.createImage("/res/angleSelector.png");
                    angleSelectorBarImage = Image.createImage("/res/angleSelectorBar.png");
                    powerSelectorImage = Image.createImage("/res/powerSelector.png");
                    stoneImage = Image.createImage("/res/stone.png");
                    stonePistonImage = Image.createImage("/res/stonePiston.png");
                    stoneShooterImage = Image.createImage("/res/stoneShooter.png");
                    stoneInPistonImage = Image.createImage("/res/stoneInPiston.png");
                    bandImage = Image.createImage("/res/band.png");
                    animPotImage = Image.createImage("/res/animPot.png");
                    littleBirdImage = Image.createImage("/res/littleBird.png");
                    bigBirdImage = Image.createImage("/res/bigBird.png");
                    birdFlyingImage = Image.createImage("/res/birdFlying.png");

                } catch (Exception ex) {
                    System.out.println("ex image io ");
                    ex.printStackTrace();
                }
                // Called from the loader thread, so the screen changes while the game thread keeps
                // running its frame loop.
                setScreenState((byte) STATE_SPLASH);
            }
        });
        imageThread.start();

    }

    /**
     * Clears the whole screen, moves the origin to the centred design area, then draws the screen
     * for the current state.
     */
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // From here on coordinates are design pixels. Later translations in drawGame and
        // drawTargets are undone back to this origin.
        g.translate(offsetX, offsetY);
        switch (screenState) {
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Intro screen: the logo alone on white.
                g.drawImage(introLogoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case STATE_LOADING:
                g.setColor(0xffffff);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(introLogoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(0x000000);
                g.drawString("Loading ...", screenWidth >> 1, screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
                break;
            case STATE_SPLASH:
                g.setColor(0xf7efb4);

                g.fillRect(0, 0, designWidth, designHeight);
                g.setClip(0, 0, designWidth, designHeight);
                // Splash screen: the splash picture across the design area, clipped to it.
                g.drawImage(splashImage, 0, 0, imageAnchor);
                // blinkOn turns every 8 frames in update, so the prompt blinks.
                if (blinkOn) {
                    g.setColor(0xffffff);
                    g.drawString("Touch to Start", screenWidth >> 1, screenHeight - 60, Graphics.TOP | Graphics.HCENTER);

                }

                break;
            case STATE_MENU:
                drawMenu(g);
                break;
            case STATE_GAME:
                drawGame(g);
                break;
        }
    }

    /**
     * Draws the menu background and then the current page. Labels are cut from stacked image
     * strips by clipping to one row and shifting the image up by that row's offset.
     */
    private void drawMenu(Graphics g) {
        g.setColor(0xf7efb4);
        g.fillRect(0, 0, designWidth, designHeight);
        g.setClip(0, 0, designWidth, designHeight);
        g.drawImage(splashImage, 0, 0, imageAnchor);
        // The bottom-right label is "EXIT" on the main list and "BACK" on other pages. Alignment 2
        // makes the text end at x.
        drawText((subState == 0) ? "EXIT" : "BACK", g, designWidth - 2, designHeight - 20, 0, designWidth, 2);
        int i;

        switch (subState) {
            case 0:
                // Rows 0 to menuCount-1 are drawn 50 pixels apart. The selector arrow sits 20
                // pixels left of the highlighted row.
                for (i = 0; i < menuCount; i++) {
                    if (menuSelection == i)//setting the position of selected menu item
                    {
                        g.setClip(0, 0, designWidth, designHeight);
                        g.drawImage(menuSelectorImage, menuX - menuSelectorImage.getWidth() - 20, menuY + (i * menuSpacing), Graphics.TOP | Graphics.LEFT);
                    }
                    // The clip keeps only one label row of menuTextImage visible.
                    g.setClip(menuX, menuY + (i * menuSpacing), menuItemWidth, menuItemHeight);
                    // Strip rows are 0 resume, 1 new game, 2 high scores, 3 settings, 4 help, 5
                    // about. Without pause, screen row i shows strip row i+1, so the resume label
                    // is skipped.
                    g.drawImage(menuTextImage, menuX, (menuY) + (i * menuSpacing) - ((paused ? i : i + 1) * menuItemHeight), Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, designWidth, designHeight);
                }
                break;
            case 1:
                g.setClip(0, 45, designWidth, menuItemHeight);
                // Page title uses strip row 2, the same label as the high-score item on the main
                // list.
                g.drawImage(menuTextImage, 114, 45 - (2 * menuItemHeight), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, designWidth, designHeight);

                for (i = 0; i < 5; i++) {
                    g.setClip(0, 0, designWidth, designHeight);
                    // Name left-aligned and score right-aligned ending 160 pixels to the right,
                    // one row per entry.
                    drawText(highScoreNames[i], g, menuX, menuY + (i * menuSpacing), 0, designWidth, 0);
                    drawText(String.valueOf(highScores[i]), g, menuX + 160, menuY + (i * menuSpacing), 0, designWidth, 2);

                }
                g.setClip(0, 0, designWidth, designHeight);
                break;
            case 2:
                g.setClip(0, 0, designWidth, designHeight);
                g.setClip(0, 42, designWidth, menuItemHeight);
                // Title from strip row 3, the settings label.
                g.drawImage(menuTextImage, 114, 42 - (3 * menuItemHeight), Graphics.TOP | Graphics.LEFT);
                for (i = 0; i < 2; i++) {
                    if (menuSelection == i)//setting the position of selected menu item
                    {
                        g.setClip(0, 0, designWidth, designHeight);
                        g.drawImage(menuSelectorImage, menuX - menuSelectorImage.getWidth() - 20, menuY + (i * menuSpacing), Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(menuX, menuY + (i * menuSpacing), 150, menuItemHeight);
                    // Row i shows setting label i from settingsTextImage.
                    g.drawImage(settingsTextImage, menuX, (menuY) + (i * menuSpacing) - (i * menuItemHeight), Graphics.TOP | Graphics.LEFT);

                    g.setClip(menuX + 160, menuY + (i * menuSpacing), 150, menuItemHeight);
                    // The value column shows strip row 2 when the flag is 1 and row 3 when it is
                    // 0, shifted 160 pixels right.
                    g.drawImage(settingsTextImage, menuX + 160, (menuY) + (i * menuSpacing) - (((optionFlags[i] == 1) ? 2 : 3) * menuItemHeight), Graphics.TOP | Graphics.LEFT);
                }

                break;
            case 3:
                g.setClip(0, 0, designWidth, designHeight);
                g.setClip(0, 42, designWidth, menuItemHeight);
                // Title from strip row 4, the help label. The help text then wraps to the space
                // left of a 20-pixel margin.
                g.drawImage(menuTextImage, 114, 42 - (4 * menuItemHeight), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, designWidth, designHeight);
                drawText(helpText, g, menuX, menuY, 0, designWidth - menuX - 20, 1);
                break;
            case 4:
                g.setClip(0, 45, designWidth, menuItemHeight);
                // Title from strip row 5, the about label, then two text lines and the logo
                // centred in the same column.
                g.drawImage(menuTextImage, 134, 45 - (5 * menuItemHeight), Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, designWidth, designHeight);
                drawText(aboutLines[0], g, menuX, menuY, 0, designWidth - menuX - 20, 1);
                drawText(aboutLines[1], g, menuX, menuY + 40, 0, designWidth - menuX - 20, 1);
                g.drawImage(logoImage, menuX + ((designWidth - menuX - 20) >> 1), menuY + 80, Graphics.TOP | Graphics.HCENTER);

                break;
            case 5:
                for (i = 0; i < menuCount; i++) {
                    if (menuSelection == i)//setting the position of selected menu item
                    {
                        // On the mode page the arrow is drawn at menuX, with labels 40 pixels to
                        // its right.
                        g.drawImage(menuSelectorImage, menuX, menuY + (i * menuSpacing), Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(menuX + 40, menuY + (i * menuSpacing), 164, menuItemHeight);
                    // textModeImage row i is the label for mode row i.
                    g.drawImage(textModeImage, menuX + 40, (menuY + (i * menuSpacing)) - (i * menuItemHeight), Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, designWidth, designHeight);
                }
                break;
        }

    }

    /**
     * Draws one game frame back to front: sky, far stone, birds, targets, plants, shooter and near
     * stone, power bar and band, phase banners, and finally the score bar and the pause controls.
     */
    private void drawGame(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xfeedb3);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(skyImage, 0, 0, imageAnchor);
        // World sprites are drawn 60 pixels higher, and the translation is undone after each
        // group.
        g.translate(0, -scrollOffset);
        // During flight a stone deeper than 800 is drawn before the targets and plants so it
        // appears behind them. The phase check makes 800 the threshold used here.
        if ((phase == PHASE_LAUNCHING) && (phase < PHASE_GAMEOVER ? stonePoint.coords[2] > 800 : stonePoint.coords[2] > 1600)) {
            g.setClip(stoneScreenPoint.coords[0] - 5, stoneScreenPoint.coords[1] - 5, 17, 17);
            // Shifts the 17-pixel strip so column stoneFrame shows inside the clip.
            g.drawImage(stoneImage, (stoneScreenPoint.coords[0] - 5) - (stoneFrame * 17), stoneScreenPoint.coords[1] - 5, imageAnchor);

        }
        g.translate(0, +scrollOffset);

        // Birds are drawn before targets so the targets cover them.
        drawBirds(g);
        drawTargets(g);
        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
        // Two copies of the plants image, at x 0 and 180, form the foreground hedge.
        g.drawImage(plantsImage, 0, designHeight - 170 - 60, imageAnchor);
        g.drawImage(plantsImage, 180, designHeight - 170 - 60, imageAnchor);
        g.translate(0, -scrollOffset);
        g.drawImage(angleSelectorBarImage, 124, 540, imageAnchor);
        // A stone at depth 800 or less is drawn after the plants, in front of them.
        if ((phase == PHASE_LAUNCHING) && (phase < PHASE_GAMEOVER ? stonePoint.coords[2] <= 800 : stonePoint.coords[2] <= 1600)) {
            g.setClip(stoneScreenPoint.coords[0] - 5, stoneScreenPoint.coords[1] - 5, 17, 17);
            g.drawImage(stoneImage, (stoneScreenPoint.coords[0] - 5) - (stoneFrame * 17), stoneScreenPoint.coords[1] - 5, imageAnchor);

        }
        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
        g.drawImage(stoneShooterImage, 120, 580, imageAnchor);
        g.drawImage(angleSelectorImage, cursorX - 2, cursorY - 2, imageAnchor);
        g.drawImage(powerSelectorImage, 280, 580, imageAnchor);
        g.setColor(0x000000);
        // Black cover over the top of the power bar. At powerLevel 0 it covers all 65 pixels, and
        // at 64 only one pixel shows dark.
        g.fillRect(280, 580, 7, 65 - powerLevel);

        // At least 1, so even an uncharged band sags slightly. With powerCharge 14 the band's
        // middle ends drop 28 pixels.
        int lift = powerCharge;
        if (lift == 0) {
            lift = 1;
        }
        // the band is stretched by the charged power
        g.setColor(0x000000);
        // Each side of the band is three one-pixel lines, dark, grey and dark, from the fixed
        // posts to the piston ends.
        g.drawLine(132, 584, 172, 587 + (lift * 2));
        g.drawLine(211, 587 + (lift * 2), 249, 584);
        g.setColor(0x505050);
        g.drawLine(132, 585, 172, 588 + (lift * 2));
        g.drawLine(211, 588 + (lift * 2), 249, 585);
        g.setColor(0x000000);
        g.drawLine(132, 586, 172, 589 + (lift * 2));
        g.drawLine(211, 589 + (lift * 2), 249, 586);
        // The stone sits in the piston only while aiming or charging. Once launched it is drawn at
        // its flight position instead.
        if (phase == PHASE_POWERING || phase == PHASE_AIMING) {
            g.drawImage(stoneInPistonImage, pistonX + 20, pistonY + (lift * 2), Graphics.VCENTER | Graphics.HCENTER);
        }
        g.drawImage(stonePistonImage, pistonX, pistonY + (lift * 2), imageAnchor);

        g.translate(0, scrollOffset);

        // Banners for the waiting phases, hidden while the pause overlay shows.
        if (!paused) {
            switch (phase) {
                case PHASE_BEGIN:
                    g.drawImage(bandImage, 0, designHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
                    drawText("TOUCH TO CONTINUE", g, 0, (designHeight >> 1) - 5, 0, designWidth, 1);
                    break;
                case PHASE_SHOW_BONUS:
                    g.drawImage(bandImage, 0, designHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
                    // Challenge shows the level bonus; training shows a plain message instead.
                    if (mode == MODE_CHALLENGE) {
                        drawText("LEVEL COMPLETED \nLEVEL BONUS  " + levelBonus, g, 0, (designHeight >> 1) - 20, 0, designWidth, 1);
                    } else {
                        drawText("CONGRATS \n" + "TRY FOR THE NEXT ONE ", g, 0, (designHeight >> 1) - 20, 0, designWidth, 1);
                    }

                    break;
                case PHASE_MISSED:
                    g.drawImage(bandImage, 0, designHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
                    drawText("YOU MISSED ! TRY AGAIN ", g, 0, designHeight >> 1, 0, designWidth, 1);
                    break;
                case PHASE_GAMEOVER:
                    g.drawImage(bandImage, 0, designHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
                    drawText("GAME OVER ", g, 0, designHeight >> 1, 0, designWidth, 1);
                    break;
                case PHASE_TRAINING_DONE:
                    g.drawImage(bandImage, 0, designHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
                    drawText("TRAINING COMPLETED! \nNOW YOU ARE READY FOR THE CHALLENGES", g, 10, (designHeight >> 1) - 28, 0, designWidth - 20, 1);
                    break;
            }
        }

        // Top bar: a darker 42-pixel strip under a 40-pixel one, giving a shadow line.
        g.setColor(0x363e1c);
        g.fillRect(0, 0, designWidth, 42);
        g.setColor(0x687935);
        g.fillRect(0, 0, designWidth, 40);
        if (mode != MODE_TRAINING) {// show score only for challenges
            // "SCORE" is drawn twice, one pixel apart, in font 1 and then font 0, for a shadowed
            // look. The value is right-aligned at designWidth - 15.
            drawText("SCORE", g, designWidth - 75, 12, 1, designWidth, 2);
            drawText("SCORE", g, designWidth - 74, 13, 0, designWidth, 2);
            drawText(String.valueOf(score), g, designWidth - 15, 12, 0, designWidth, 2);
        }
        // Paused overlay with RESUME at bottom left and MENU at bottom right. MENU sits over the
        // 70-pixel corner zone that pointerReleased turns into a back action.
        if (paused) {
            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
            g.drawImage(bandImage, designWidth >> 1, designHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
            drawText("GAME PAUSED", g, 0, designHeight >> 1, 0, designWidth, 1);
            drawText("RESUME", g, 2, designHeight - 20, 0, designWidth, 0);
            drawText("MENU", g, designWidth - 2, designHeight - 20, 0, designWidth, 2);

        } else {
            // PAUSE label over the same bottom-right corner zone.
            drawText("PAUSE", g, designWidth - 2, designHeight - 20, 0, designWidth, 2);
        }
    }

    /**
     * Draws level scenery (wheels, sticks, ropes, stands), then each target according to its
     * state. Hit targets play the break animation during PHASE_SUCCESS, and gone targets are
     * skipped.
     */
    public final void drawTargets(Graphics g) {
        // Level 5: a post up the middle and one 228-pixel frame of the wheel strip, chosen by
        // wheelFrame.
        if (levelIndex == 5) {
            g.translate(0, -scrollOffset);
            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
            g.setColor(0x2e2008);
            g.fillRoundRect((designWidth >> 1) - 10, 330, 20, 250, 8, 8);
            g.setClip(66, 0, 228, designHeight);
            g.drawImage(giantWheelImage, 66 - (wheelFrame * 228), 233, imageAnchor);

            g.translate(0, scrollOffset);
        } else if (levelIndex == 6) {
            g.translate(0, -scrollOffset);
            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
            g.setColor(0x2e2008);
            g.fillRoundRect(-10, 330, 20, 250, 8, 8);
            g.fillRoundRect(designWidth - 10, 330, 20, 250, 8, 8);

            g.setClip(-114, 0, 228, designHeight);
            g.drawImage(giantWheelImage, -114 - (wheelFrame * 228), 233, imageAnchor);
            g.setClip(designWidth - 114, 0, 228, designHeight);
            g.drawImage(giantWheelImage, (designWidth - 114) - (wheelFrame * 228), 233, imageAnchor);

            g.translate(0, scrollOffset);
        }
        // The scenery switch sits inside the target loop, so it runs once for each target before
        // that target is drawn.
        for (int i = 0; i < targetCount; i++) {
            // State is read before the animation can change it to 2 below, so the rest of this
            // iteration uses the value the frame started with.
            int status = targets[i].flags;
            switch (levelIndex) {
                case 0:
                    g.translate(0, -scrollOffset);
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    g.drawImage(stickImages[i], screenPoints[i].coords[0] - 32, screenPoints[i].coords[1] + 10, imageAnchor);
                    g.translate(0, +scrollOffset);
                    break;
                case 1:
                    g.translate(0, -scrollOffset);
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    g.drawImage(farmDollImage, screenPoints[i].coords[0] - 35, screenPoints[i].coords[1] + 27, imageAnchor);
                    g.translate(0, +scrollOffset);
                    break;
                case 2:
                    g.translate(0, -scrollOffset);
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    g.drawImage(farmDollImage, screenPoints[i].coords[0] - 35, screenPoints[i].coords[1] + 27, imageAnchor);
                    g.translate(0, +scrollOffset);
                    break;
                case 3:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    // A row of horizontal sticks 57 pixels apart across the width, at a height
                    // that differs by level.
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 68, imageAnchor);
                    }
                    g.translate(0, -scrollOffset);
                    g.setColor(0x2e2008);
                    if (targets[0].flags == 0 && ropeVisible) {
                        // The pendulum rope runs from the pot to the centre top. Adding
                        // scrollOffset cancels the translate so the top end stays fixed on screen.
                        g.drawLine(screenPoints[0].coords[0] + 30, screenPoints[0].coords[1] + 10, designWidth >> 1, 90 + scrollOffset);

                        g.drawLine(screenPoints[0].coords[0] + 31, screenPoints[0].coords[1] + 10, (designWidth >> 1) + 1, 90 + scrollOffset);
                    }

                    g.translate(0, +scrollOffset);
                    break;
                case 4:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 78, imageAnchor);
                    }
                    g.setColor(0x0f0000);
                    g.translate(0, -scrollOffset);
                    // Each of the three pendulums gets a three-line rope from its own top point
                    // (left edge, centre, right edge) while it stands.
                    if (i == 0) {
                        if (status == 0) {

                            g.drawLine(0, 100 + scrollOffset, screenPoints[0].coords[0] + 29, screenPoints[0].coords[1] + 25);

                            g.drawLine(1, 100 + scrollOffset, screenPoints[0].coords[0] + 30, screenPoints[0].coords[1] + 25);

                            g.drawLine(2, 100 + scrollOffset, screenPoints[0].coords[0] + 31, screenPoints[0].coords[1] + 25);
                        }
                    } else if (i == 1) {
                        if (status == 0) {

                            g.drawLine((designWidth >> 1) - 1, 100 + scrollOffset, screenPoints[1].coords[0] + 29, screenPoints[1].coords[1] + 25);

                            g.drawLine((designWidth >> 1) - 0, 100 + scrollOffset, screenPoints[1].coords[0] + 30, screenPoints[1].coords[1] + 25);

                            g.drawLine((designWidth >> 1) + 1, 100 + scrollOffset, screenPoints[1].coords[0] + 31, screenPoints[1].coords[1] + 25);
                        }
                    } else if (i == 2) {
                        if (status == 0) {
                            g.drawLine(designWidth - 1, 100 + scrollOffset, screenPoints[2].coords[0] + 29, screenPoints[2].coords[1] + 25);

                            g.drawLine(designWidth - 0, 100 + scrollOffset, screenPoints[2].coords[0] + 30, screenPoints[2].coords[1] + 25);

                            g.drawLine(designWidth + 1, 100 + scrollOffset, screenPoints[2].coords[0] + 31, screenPoints[2].coords[1] + 25);
                        }
                    }
                    g.translate(0, +scrollOffset);
                    break;
                case 7:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    // Level 7 stands: everything is moved down 115 pixels, and each stand is drawn
                    // twice one pixel apart to thicken its lines.
                    g.translate(0, 115);
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 88, imageAnchor);
                    }
                    g.setColor(0x2e2008);
                    g.translate(11, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);

                    }
                    // getTranslateX holds the total shift, so this brings x back to offsetX before
                    // the next stand is shifted left.
                    g.translate(offsetX - g.getTranslateX(), 0);
                    g.translate(0 - 120, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);
                    }
                    g.translate(offsetX - g.getTranslateX(), 0);
                    g.translate(0 - 270, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);
                    }

                    // Resets both axes to the paint origin, undoing the 115-pixel drop and the
                    // stand shifts.
                    g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
                    break;

                case 8:
                    // Level 8 draws the same stand outline at five x shifts instead of three.
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    g.translate(0, 115);
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 88, imageAnchor);
                    }
                    g.setColor(0x2e2008);
                    g.translate(11, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);

                    }
                    g.translate(offsetX - g.getTranslateX(), 0);
                    g.translate(0 - 54, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);
                    }
                    g.translate(offsetX - g.getTranslateX(), 0);
                    g.translate(0 - 120, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);
                    }
                    g.translate(offsetX - g.getTranslateX(), 0);
                    g.translate(0 - 190, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);
                    }
                    g.translate(offsetX - g.getTranslateX(), 0);
                    g.translate(0 - 270, 0);
                    for (int j = 0; j < 2; j++) {
                        g.drawLine(316, 110, 291, 244);
                        g.drawLine(316, 110, 316, 257);
                        g.drawLine(316, 110, 336, 244);
                        g.drawLine(302, 185, 316, 189);
                        g.drawLine(316, 189, 327, 185);
                        g.drawLine(296, 213, 316, 220);
                        g.drawLine(316, 220, 332, 213);
                        g.drawLine(291, 244, 316, 257);
                        g.drawLine(316, 257, 336, 244);
                        g.translate(1, 0);
                    }

                    g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
                    break;

                case 9:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 98, imageAnchor);
                    }
                    g.setColor(0x2e2008);
                    g.translate(0, -scrollOffset);
                    // A thick line joins the lower pair of targets, 2 and 3.
                    g.drawLine(screenPoints[2].coords[0], screenPoints[2].coords[1] + 24, screenPoints[3].coords[0] + 12, screenPoints[3].coords[1] + 24);

                    g.drawLine(screenPoints[2].coords[0], screenPoints[2].coords[1] + 25, screenPoints[3].coords[0] + 12, screenPoints[3].coords[1] + 25);

                    g.drawLine(screenPoints[2].coords[0], screenPoints[2].coords[1] + 26, screenPoints[3].coords[0] + 12, screenPoints[3].coords[1] + 26);

                    // A small filled triangle built from 15 widening lines.
                    for (int k = 0; k < 15; k++) {
                        g.drawLine((designWidth >> 1) + 8 - (k * 1), 495 + (k * 1), (designWidth >> 1) + 8 + (k * 1), 495 + (k * 1));
                    }

                    // Hanging strings for targets 0 and 1, drawn only while each stands. Target
                    // 1's string is longer because it hangs lower.
                    if (targets[0].flags == 0) {
                        g.drawLine(screenPoints[0].coords[0] + 16, 180, screenPoints[0].coords[0] + 16, 330);
                        g.drawLine(screenPoints[0].coords[0] + 17, 180, screenPoints[0].coords[0] + 17, 330);
                    }
                    if (targets[1].flags == 0) {
                        g.drawLine(screenPoints[1].coords[0] + 16, 180, screenPoints[1].coords[0] + 16, 360);
                        g.drawLine(screenPoints[1].coords[0] + 17, 180, screenPoints[1].coords[0] + 17, 360);
                    }
                    g.translate(0, +scrollOffset);
                    break;
                case 10:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 98, imageAnchor);
                    }
                    g.setColor(0x2e2008);
                    g.translate(0, -scrollOffset);
                    // One string from the stick row down to each standing target.
                    for (int j = 0; j < 4; j++) {
                        if (targets[j].flags == 0) {
                            g.drawLine(screenPoints[j].coords[0] + 15, 180, screenPoints[j].coords[0] + 15, screenPoints[j].coords[1]);
                        }
                    }
                    g.translate(0, +scrollOffset);
                    break;
                case 11:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 98, imageAnchor);
                    }
                    g.setColor(0x2e2008);
                    g.translate(0, -scrollOffset);
                    for (int j = 0; j < 4; j++) {
                        if (targets[j].flags == 0) {
                            g.drawLine(screenPoints[j].coords[0] + 15, 180, screenPoints[j].coords[0] + 15, screenPoints[j].coords[1]);
                        }
                    }
                    g.translate(0, +scrollOffset);
                    break;
                case 12:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 98, imageAnchor);
                    }
                    g.translate(0, -scrollOffset);
                    // Level 12 draws the doll under target 2 before the strings for the two
                    // hanging targets.
                    g.drawImage(farmDollImage, screenPoints[2].coords[0] - 35, screenPoints[2].coords[1] + 27, imageAnchor);
                    g.setColor(0x2e2008);
                    if (targets[0].flags == 0) {
                        g.drawLine(screenPoints[0].coords[0] + 10, 180, screenPoints[0].coords[0] + 10, 330);
                        g.drawLine(screenPoints[0].coords[0] + 11, 180, screenPoints[0].coords[0] + 11, 330);
                    }
                    if (targets[1].flags == 0) {
                        g.drawLine(screenPoints[1].coords[0] + 10, 180, screenPoints[1].coords[0] + 10, 360);
                        g.drawLine(screenPoints[1].coords[0] + 11, 180, screenPoints[1].coords[0] + 11, 360);
                    }
                    g.translate(0, +scrollOffset);
                    break;
                case 13:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 98, imageAnchor);
                    }
                    g.setColor(0x2e2008);
                    g.translate(0, -scrollOffset);
                    for (int j = 0; j < targetCount; j++) {
                        if (targets[j].flags == 0) {
                            g.drawLine(screenPoints[j].coords[0] + 15, 180, screenPoints[j].coords[0] + 15, screenPoints[j].coords[1]);
                        }
                    }
                    g.translate(0, +scrollOffset);
                    break;
                case 14:
                    g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                    for (int j = 0; j < designWidth; j += 57) {
                        g.drawImage(stickHorizontalImage, j, 98, imageAnchor);
                    }
                    g.setColor(0x2e2008);
                    g.translate(0, -scrollOffset);
                    for (int j = 0; j < targetCount; j++) {
                        if (targets[j].flags == 0) {
                            g.drawLine(screenPoints[j].coords[0] + 15, 180, screenPoints[j].coords[0] + 15, screenPoints[j].coords[1]);
                        }
                    }
                    g.translate(0, +scrollOffset);
                    break;
            }

            // During the hit animation, targets struck on this shot show the break strip and the
            // rest are drawn as usual.
            if (phase == PHASE_SUCCESS) {
                if (status == 1) {
                    g.translate(0, -scrollOffset);
                    // 160 by 132 frames, with animFrame picking the column.
                    g.setClip(screenPoints[i].coords[0] - 38, screenPoints[i].coords[1] - 18, 160, 132);
                    g.drawImage(animPotImage, (screenPoints[i].coords[0] - 38) - (animFrame * 160), screenPoints[i].coords[1] - 18, imageAnchor);
                    // After frame 4 the target is marked gone, so later frames stop drawing it and
                    // the hit test skips it.
                    if (animFrame >= 4) {
                        targets[i].flags = 2;
                    }
                    g.translate(0, +scrollOffset);

                } else if (status == 0) {
                    switch (levelIndex) {
                        case 0:
                        case 1:
                        case 2:
                            g.translate(0, -scrollOffset);
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.drawImage(potImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 3:
                            g.translate(0, -scrollOffset);
                            if (ropeVisible) {
                                g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1] - 100, 60, 138);
                                // Pot frame from the swing value: swing 0 gives frame 6, 60 gives
                                // 0 and 70 gives 1, so the pot appears to tilt as it swings.
                                g.drawImage(potAlignedImage, (screenPoints[i].coords[0] - 10) - (Math.abs(6 - (swing / 10)) * 60), screenPoints[i].coords[1], imageAnchor);
                            }
                            g.translate(0, +scrollOffset);
                            break;
                        case 4:
                            g.translate(0, -scrollOffset);
                            g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1], 60, 38);
                            g.drawImage(potAlignedImage, (screenPoints[i].coords[0]) - (Math.abs(6 - (swing / 10)) * 60), screenPoints[i].coords[1], imageAnchor);

                            g.translate(0, +scrollOffset);
                            break;
                        case 5:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.setColor(0x2e2008);
                            g.translate(0, -scrollOffset);
                            g.drawLine(screenPoints[i].coords[0] + 19, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 19, screenPoints[i].coords[1]);
                            g.drawLine(screenPoints[i].coords[0] + 18, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 18, screenPoints[i].coords[1]);
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1], 35, 38);
                            // Clipped to a 35 by 38 cell. The image is shifted 105 pixels left so
                            // that part of the strip shows.
                            g.drawImage(potStraightImage, screenPoints[i].coords[0] - 105, screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 6:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.setColor(0x2e2008);
                            g.translate(0, -scrollOffset);
                            g.drawLine(screenPoints[i].coords[0] + 19, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 19, screenPoints[i].coords[1]);
                            g.drawLine(screenPoints[i].coords[0] + 18, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 18, screenPoints[i].coords[1]);

                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1], 35, 38);
                            g.drawImage(potStraightImage, screenPoints[i].coords[0] - 105, screenPoints[i].coords[1], imageAnchor);
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, +scrollOffset);
                            break;
                        case 7:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, -scrollOffset);
                            g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            g.setColor(0x2e2008);
                            break;
                        case 8:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, -scrollOffset);
                            g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 9:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, -scrollOffset);
                            g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 10:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, -scrollOffset);
                            g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 11:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, -scrollOffset);
                            g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 12:
                            g.translate(0, -scrollOffset);
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            // In level 12, target 2 is drawn as a pot and the others as spot
                            // images of their type.
                            g.drawImage(i == 2 ? potImages[targets[i].type] : spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 13:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, -scrollOffset);
                            g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                        case 14:
                            g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                            g.translate(0, -scrollOffset);
                            g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                            g.translate(0, +scrollOffset);
                            break;
                    }

                }
            } else if (status == 0) {
                // Normal drawing of a standing target, chosen by level, as in the hit-animation
                // branch above.
                switch (levelIndex) {
                    case 0:
                    case 1:
                    case 2:
                        g.translate(0, -scrollOffset);
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.drawImage(potImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 3:
                        g.translate(0, -scrollOffset);
                        if (ropeVisible) {
                            g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1], 60, 38);
                            g.drawImage(potAlignedImage, (screenPoints[i].coords[0]) - (Math.abs(6 - (swing / 10)) * 60), screenPoints[i].coords[1], imageAnchor);
                        }
                        g.translate(0, +scrollOffset);
                        break;
                    case 4:
                        g.translate(0, -scrollOffset);
                        g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1], 60, 38);
                        g.drawImage(potAlignedImage, (screenPoints[i].coords[0]) - (Math.abs(6 - (swing / 10)) * 60), screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 5:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.setColor(0x2e2008);
                        g.translate(0, -scrollOffset);
                        g.drawLine(screenPoints[i].coords[0] + 19, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 19, screenPoints[i].coords[1]);
                        g.drawLine(screenPoints[i].coords[0] + 18, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 18, screenPoints[i].coords[1]);
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1], 35, 38);
                        g.drawImage(potStraightImage, screenPoints[i].coords[0] - 105, screenPoints[i].coords[1], imageAnchor);
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, +scrollOffset);
                        break;
                    case 6:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.setColor(0x2e2008);
                        g.translate(0, -scrollOffset);
                        g.drawLine(screenPoints[i].coords[0] + 19, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 19, screenPoints[i].coords[1]);
                        g.drawLine(screenPoints[i].coords[0] + 18, screenPoints[i].coords[1] - 78, screenPoints[i].coords[0] + 18, screenPoints[i].coords[1]);
                        g.setClip(screenPoints[i].coords[0], screenPoints[i].coords[1], 35, 38);
                        g.drawImage(potStraightImage, screenPoints[i].coords[0] - 105, screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 7:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 8:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 9:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 10:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;

                    case 11:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 12:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(i == 2 ? potImages[targets[i].type] : spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                    case 13:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;

                    case 14:
                        g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                        g.translate(0, -scrollOffset);
                        g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
                        g.translate(0, +scrollOffset);
                        break;
                }
            } else if (status == 3) {
                // A target knocked loose in levels 9 and 12 is drawn as a spot image while it
                // falls.
                g.setClip(0, 0, designWidth, designHeight - g.getTranslateY());
                g.drawImage(spotImages[targets[i].type], screenPoints[i].coords[0], screenPoints[i].coords[1], imageAnchor);
            }
        }

    }

    /**
     * Draws the little-bird flock in one of five layouts from a 46 by 41 frame strip, then the big
     * bird. Some birds use frame 3 - birdFrame so they flap out of step with their neighbours.
     */
    public final void drawBirds(Graphics g) {
        if (birdPattern == 0) {
            g.setClip(birdX, birdY, 46, 41);
            g.drawImage(littleBirdImage, birdX - (birdFrame * 46), birdY, imageAnchor);
            g.setClip(birdX + 24, birdY - 12, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 24) - ((3 - birdFrame) * 46), birdY - 12, imageAnchor);
            g.setClip(birdX + 48, birdY, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 48) - (birdFrame * 46), birdY, imageAnchor);
            g.setClip(birdX + 62, birdY + 12, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 62) - ((3 - birdFrame) * 46), birdY + 12, imageAnchor);
            g.setClip(birdX + 25, birdY + 20, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 25) - (birdFrame * 46), birdY + 20, imageAnchor);
        } else if (birdPattern == 1) {
            g.setClip(birdX, birdY - 10, 46, 41);
            g.drawImage(littleBirdImage, birdX - (birdFrame * 46), birdY - 10, imageAnchor);
        } else if (birdPattern == 2) {
            g.setClip(birdX, birdY - 20, 46, 41);
            g.drawImage(littleBirdImage, birdX - (birdFrame * 46), birdY - 20, imageAnchor);
            g.setClip(birdX + 20, birdY - 15, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 20) - ((3 - birdFrame) * 46), birdY - 15, imageAnchor);
        } else if (birdPattern == 3) {
            g.setClip(birdX, birdY, 46, 41);
            g.drawImage(littleBirdImage, birdX - (birdFrame * 46), birdY, imageAnchor);
        } else if (birdPattern == 4) {
            g.setClip(birdX, birdY, 46, 41);
            g.drawImage(littleBirdImage, birdX - (birdFrame * 46), birdY, imageAnchor);
            g.setClip(birdX + 24, birdY - 4, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 24) - ((3 - birdFrame) * 46), birdY - 4, imageAnchor);
            g.setClip(birdX + 48, birdY - 8, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 48) - ((3 - birdFrame) * 46), birdY - 8, imageAnchor);
            g.setClip(birdX + 72, birdY - 4, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 72) - (birdFrame * 46), birdY - 4, imageAnchor);
            g.setClip(birdX + 72, birdY + 12, 46, 41);
            g.drawImage(littleBirdImage, (birdX + 72) - (birdFrame * 46), birdY + 12, imageAnchor);
        }
        // State 1 draws the big bird from its 34 by 29 strip, lower when its chosen target is
        // gone. All other states use the 85 by 80 flying strip.
        if (flightState == 1) {

            if (targets[bigBirdTarget].flags == 2) {
                g.setClip(bigBirdX, bigBirdY - 12, 34, 29);
                g.drawImage(bigBirdImage, (bigBirdX) - ((1 + (bigBirdFrame >> 3)) * 34), bigBirdY - 12, imageAnchor);
            } else {
                g.setClip(bigBirdX, bigBirdY - 25, 34, 29);
                g.drawImage(bigBirdImage, bigBirdX - ((1 + (bigBirdFrame >> 3)) * 34), bigBirdY - 25, imageAnchor);
            }
        } else {
            g.setClip(bigBirdX, bigBirdY - 25, 85, 80);
            g.drawImage(birdFlyingImage, bigBirdX - (bigBirdFrame * 85), bigBirdY - 25, imageAnchor);
        }
    }

    /**
     * Applies the pending action to the current screen, page or phase. Outside the game state the
     * action is always cleared at the end. In the game state some branches leave it set on
     * purpose, so a held select repeats every frame.
     */
    private void handleAction() {
        switch (pendingAction) {
            case ACTION_BACK:
                switch (screenState) {
                    case STATE_MENU:
                        switch (subState) {
                            case 1:
                                // Going back to the main list highlights the row that opened the
                                // page. High scores are row 1, or row 2 when the resume row is
                                // present.
                                menuSelection = paused ? 2 : 1;
                                setSubState((byte) 0);
                                break;
                            case 2:
                                menuSelection = paused ? 3 : 2;
                                setSubState((byte) 0);
                                break;
                            case 3:
                                menuSelection = paused ? 4 : 3;
                                setSubState((byte) 0);
                                break;
                            case 4:
                                menuSelection = paused ? 5 : 4;
                                setSubState((byte) 0);
                                break;
                            case 5:
                                menuSelection = paused ? 1 : 0;
                                setSubState((byte) 0);
                                break;
                            case 0:
                                // Back on the main list leaves the application.
                                midlet.exit();
                                break;
                        }
                        pendingAction = ACTION_NONE;
                        break;
                    case STATE_GAME:
                        // The first back in a game only pauses. A second back, while paused, goes
                        // to the menu.
                        if (!paused) {
                            paused = true;
                            pendingAction = ACTION_NONE;
                            break;
                        }

                        // The menu keeps paused set, so its main list shows the resume row.
                        setScreenState((byte) STATE_MENU);
                        break;
                }
                break;
            case ACTION_UP:
                switch (screenState) {

                    case STATE_MENU:
                        switch (subState) {
                            case 0:
                                // Moves up with wraparound. Adding menuCount-1 avoids a negative
                                // remainder: with 5 rows, row 0 goes to row 4.
                                menuSelection = (menuSelection + (menuCount - 1)) % menuCount;
                                break;
                            case 2:
                            case 5:
                                // The two-row pages just swap between 0 and 1.
                                menuSelection = 1 - menuSelection;
                                break;
                        }
                        break;
                }
                break;

            case ACTION_DOWN:
                switch (screenState) {

                    case STATE_MENU:
                        switch (subState) {
                            case 0:
                                menuSelection = (menuSelection + 1) % menuCount;
                                break;
                            case 2:
                            case 5:
                                menuSelection = 1 - menuSelection;
                                break;
                        }
                        break;
                }
                break;
            case ACTION_SELECT:
                switch (screenState) {
                    case STATE_SPLASH:
                        try {
                            // The splash picture is replaced by the menu background, which
                            // drawMenu draws in the same field.
                            splashImage = null;
                            splashImage = Image.createImage("/res/menuimage.png");
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        setScreenState((byte) STATE_MENU);
                        break;
                    case STATE_MENU:
                        switch (subState) {
                            case 0:
                                // Adding 1 when not paused maps screen rows onto the six strip
                                // rows: 0 resume, 1 mode choice, 2 high scores, 3 settings, 4
                                // help, 5 about.
                                switch (paused ? menuSelection : menuSelection + 1) {
                                    case 0:
                                        // resume: the pending select unpauses the game on the next frame
                                        screenState = STATE_GAME;
                                        break;
                                    case 1:
                                        System.out.println("new game  pressed");
                                        setSubState((byte) 5);
                                        break;
                                    case 2:
                                        setSubState((byte) 1);
                                        break;
                                    case 3:
                                        setSubState((byte) 2);
                                        break;
                                    case 4:
                                        setSubState((byte) 3);
                                        break;
                                    case 5:
                                        setSubState((byte) 4);
                                        break;
                                }
                                break;
                            case 2:
                                // Flips the highlighted setting between 1 and 0.
                                optionFlags[menuSelection] = (byte) (1 - optionFlags[menuSelection]);
                                break;
                            case 5:
                                switch (menuSelection) {
                                    case 0:
                                        // Both modes start through initGame, which resets the
                                        // score and level and then enters the game.
                                        mode = MODE_TRAINING;
                                        initGame();
                                        break;
                                    case 1:
                                        mode = MODE_CHALLENGE;
                                        initGame();
                                        break;
                                }
                                break;
                        }
                        break;
                    case STATE_GAME:
                        // While paused, a select only resumes the game.
                        if (paused) {
                            paused = false;
                            pendingAction = ACTION_NONE;
                            break;
                        }
                        switch (phase) {
                            case PHASE_BEGIN:
                                setPhase(PHASE_AIMING);
                                pendingAction = ACTION_NONE;
                                break;
                            case PHASE_AIMING:
                                // Locks in the aim: the cursor angle 210 to 330 becomes a launch
                                // angle of 150 to 30.
                                angle = 360 - cursorAngle;
                                setPhase(PHASE_POWERING);
                                break;
                            case PHASE_POWERING://powering
                                // Runs on every frame while select stays pending. The power bar
                                // rises by 2 per frame and wraps after 64, from 64 to 1.
                                animStep += 2;
                                animStep %= 65;
                                powerLevel = animStep;
                                powerCharge++;
                                // The band stretch stops at 14 while the power bar keeps cycling.
                                if (powerCharge > 14) {
                                    powerCharge = 14;
                                }
                                break;
                            case PHASE_LAUNCHING:

                                break;
                            case PHASE_SHOW_BONUS://6
                                // Banks the bonus, moves to the next level and rebuilds it through
                                // PHASE_BEGIN.
                                score += levelBonus;
                                levelIndex++;
                                setPhase(PHASE_BEGIN);
                                break;
                            case PHASE_MISSED://7

                                setPhase(PHASE_BEGIN);
                                break;
                            case PHASE_GAMEOVER://8
                                // The final score goes to the MIDlet once the last challenge level
                                // is done.
                                submitScore();
                                break;
                            case 9:
                                break;
                            case 5:
                                break;
                            case PHASE_TRAINING_DONE://10
                                // Training completion leads straight into challenge level 0.
                                startLevelMode();
                                break;
                        }
                        break;
                }
                break;
        }
        // Menu and splash actions act once per key press.
        if (screenState != STATE_GAME) {
            pendingAction = ACTION_NONE;
        }
    }

    /**
     * Hands the score to the MIDlet and consumes the select so it is not sent again on the next
     * frame.
     */
    public final void submitScore() {
        midlet.verifyScore(score);
        pendingAction = ACTION_NONE;
    }

    /**
     * Switches to challenge mode from level 0. setPhase(PHASE_BEGIN) resets the shot state and
     * builds the level.
     */
    public final void startLevelMode() {
        mode = MODE_CHALLENGE;
        levelIndex = 0;
        buildLevel();
        setPhase(PHASE_BEGIN);
    }

    /**
     * Turns keys into pending actions: the numeric keys 2, 8, 4, 6 and 5 map directly, -7 is back,
     * and the other keys go through the canvas game actions.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -6) {
            pendingAction = -6;
        } else if (keyCode == ACTION_BACK) {
            pendingAction = ACTION_BACK;
        } else if (keyCode == Canvas.KEY_NUM2) {
            pendingAction = ACTION_UP;
        } else if (keyCode == Canvas.KEY_NUM8) {
            pendingAction = ACTION_DOWN;
        } else if (keyCode == Canvas.KEY_NUM4) {
            pendingAction = ACTION_LEFT;
        } else if (keyCode == Canvas.KEY_NUM6) {
            pendingAction = ACTION_RIGHT;
        } else if (keyCode == Canvas.KEY_NUM5) {
            pendingAction = ACTION_SELECT;
        } else switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    pendingAction = ACTION_UP;
                    break;
                case Canvas.LEFT:
                    pendingAction = ACTION_LEFT;
                    break;
                case Canvas.RIGHT:
                    pendingAction = ACTION_RIGHT;
                    break;
                case Canvas.DOWN:
                    pendingAction = ACTION_DOWN;
                    break;
                case Canvas.FIRE:
                    pendingAction = ACTION_SELECT;
                    break;
            }
    }

    /**
     * Ends a held input in the game. Releasing while charging fires the stone. In the other listed
     * phases, release only clears the pending action.
     */
    public void keyReleased(int keyCode) {
        if (screenState == STATE_GAME) {
            switch (phase) {
                case PHASE_BEGIN:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_AIMING:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_POWERING:
                    // releasing fires the stone with the charged power
                    range = 480 + (powerLevel * 24);
                    setPhase(PHASE_LAUNCHING);
                    // Counted on each release, including shots that miss. The missing break lets
                    // control fall into the next case, which clears the pending select so charging
                    // stops.
                    shotCount++;
                case 5:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_SHOW_BONUS:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_MISSED:
                    pendingAction = ACTION_NONE;
                    break;
            }
        }
    }

    /**
     * Key repeats while charging re-arm the select, so charging continues on devices that send
     * repeats.
     */
    public void keyRepeated(int keyCode) {
        if (screenState == STATE_GAME) {
            switch (phase) {
                case PHASE_BEGIN:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_AIMING:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_POWERING:
                    keyPressed(Canvas.KEY_NUM5);
                    break;
                case 5:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_SHOW_BONUS:
                    pendingAction = ACTION_NONE;
                    break;
                case PHASE_MISSED:
                    pendingAction = ACTION_NONE;
                    break;
            }
        }
    }

    /**
     * Projects the stone: copy the world point, move it relative to the view centre, rotate by
     * pitch and then yaw, and project with cameraDistance.
     */
    public final void updateStoneScreenPoint() {
        stoneScreenPoint.set(stonePoint.coords[0], stonePoint.coords[1], stonePoint.coords[2]);
        stoneScreenPoint.translate(-centerX, -centerY, -centerZ);
        stoneScreenPoint.transform(pitchRotation);
        stoneScreenPoint.transform(yawRotation);
        stoneScreenPoint.project(cameraDistance);
        if (phase == PHASE_LAUNCHING) {
            // Prints the projected position on each flight frame.
            System.out.println("x " + stoneScreenPoint.coords[0] + "  y   " + stoneScreenPoint.coords[1]);
        }

    }

    /**
     * Same projection as the stone, for every target, rebuilt from objectPoints on every game
     * frame.
     */
    public final void updateScreenPoints() {
        for (int i = 0; i < targetCount; i++) {
            screenPoints[i].set(objectPoints[i].coords[0], objectPoints[i].coords[1], objectPoints[i].coords[2]);
            screenPoints[i].translate(-centerX, -centerY, -centerZ);
            screenPoints[i].transform(pitchRotation);
            screenPoints[i].transform(yawRotation);
            screenPoints[i].project(cameraDistance);
        }
    }

    /**
     * Touch press in design coordinates. On menu pages it moves the highlight to the touched row.
     * In the game it acts as a select press, except in the corner zone and during flight or the
     * hit animation.
     */
    public void pointerPressed(int x, int y) {
        x -= offsetX;
        y -= offsetY;
        if (screenState == STATE_SPLASH) {
            keyPressed(Canvas.KEY_NUM5);
        } else if (screenState == STATE_MENU) {
            // The bottom-right 70 by 70 corner is left for the back action on release.
            if (y > designHeight - 70 && x > designWidth - 70) {
            } else {

                switch (subState) {
                    case 0:
                        for (int i = 0; i < menuCount; i++) {
                            // A row counts as touched inside its label band and to the right of x
                            // 90.
                            if (y > menuY + (i * menuSpacing) && y < (menuY + (i * menuSpacing)) + menuItemHeight && x > 90) {
                                // The row index comes from the offset. For example, y 260 with
                                // menuY 200 and spacing 50 gives row 1.
                                if (menuSelection != (y - menuY) / menuSpacing) {
                                    menuSelection = (y - menuY) / menuSpacing;
                                }
                            }
                        }
                        break;

                    case 2:
                        for (int i = 0; i < menuCount; i++) {
                            if (y > menuY + (i * menuSpacing) && y < (menuY + (i * menuSpacing)) + menuItemHeight && x > 90) {
                                if (menuSelection != (y - menuY) / menuSpacing) {
                                    menuSelection = (y - menuY) / menuSpacing;
                                } else {
                                    // Pressing the row that is already highlighted flips its
                                    // setting. Release does nothing on this page.
                                    optionFlags[menuSelection] = (byte) (1 - optionFlags[menuSelection]);
                                }
                            }

                        }

                        break;
                    case 5:
                        for (int i = 0; i < menuCount; i++) {
                            if (y > menuY + (i * menuSpacing) && y < (menuY + (i * menuSpacing)) + menuItemHeight && x > 90) {
                                if (menuSelection != (y - menuY) / menuSpacing) {
                                    menuSelection = (y - menuY) / menuSpacing;
                                }
                            }
                        }
                        break;
                }

            }
        } else if (screenState == STATE_GAME) {
            if (y > designHeight - 70 && x > designWidth - 70) {
            } else if (phase != PHASE_LAUNCHING && phase != PHASE_SUCCESS) {
                // Starts the same path as the fire key: leave the start banner, lock the aim or
                // charge the power.
                keyPressed(Canvas.KEY_NUM5);
            }
        }
    }

    /**
     * Touch release. In the corner zone it sends back. On the main and mode lists it selects when
     * released on the highlighted row, so one tap highlights on press and selects on release. In
     * the game it ends a charge.
     */
    public void pointerReleased(int x, int y) {
        x -= offsetX;
        y -= offsetY;
        if (screenState == STATE_SPLASH) {
            keyPressed(Canvas.KEY_NUM5);
        } else if (screenState == STATE_MENU) {
            if (y > designHeight - 70 && x > designWidth - 70) {
                keyPressed(ACTION_BACK);
            } else {
                switch (subState) {
                    case 0:
                        for (int i = 0; i < menuCount; i++) {
                            // Selection happens only if the release is on the row the press
                            // highlighted.
                            if (y > menuY + (i * menuSpacing) && y < (menuY + (i * menuSpacing)) + menuItemHeight && x > 90 && menuSelection == (y - menuY) / menuSpacing) {
                                keyPressed(Canvas.KEY_NUM5);
                            }

                        }
                        break;
                    case 2:
                        // Settings toggle on press, so release has nothing to do here.
                        break;
                    case 5:
                        for (int i = 0; i < menuCount; i++) {
                            if (y > menuY + (i * menuSpacing) && y < (menuY + (i * menuSpacing)) + menuItemHeight && x > 90 && menuSelection == (y - menuY) / menuSpacing) {
                                keyPressed(Canvas.KEY_NUM5);
                            }

                        }
                        break;
                }
            }
        } else if (screenState == STATE_GAME) {
            // While paused, only the corner tap, which goes to the menu, is handled on release. A
            // press anywhere else has already sent the resume select.
            if (paused) {
                if (y > designHeight - 70 && x > designWidth - 70) {
                    keyPressed(ACTION_BACK);
                }
            } else {

                if (y > designHeight - 70 && x > designWidth - 70) {
                    keyPressed(ACTION_BACK);
                } else if (phase != PHASE_LAUNCHING && phase != PHASE_SUCCESS) {
                    // Release fires the stone if charging, through the same path as a key release.
                    keyReleased(Canvas.KEY_NUM5);
                }
            }
        }
    }

    public void pointerDragged(int x, int y) {
    }

    /**
     * Frame loop: handle input, update, request a repaint, then sleep for what is left of 100 ms.
     * If a frame took 30 ms the loop sleeps 70. A frame over 100 ms is followed at once by the
     * next.
     */
    public void run() {
        Thread currentThread = Thread.currentThread();
        // Stops once gameThread is set to any other value.
        while (currentThread == this.gameThread) {
            frameStart = System.currentTimeMillis();
            // Only pending actions reach handleAction, which keeps the menu code from running on
            // empty frames.
            if (pendingAction != ACTION_NONE) {
                handleAction();
            }
            update();
            repaint();
            try {
                frameTime = System.currentTimeMillis() - frameStart;
                if (frameTime < 100) {
                    // Garbage collection runs only when there is slack left in the frame.
                    System.gc();
                    Thread.sleep(100 - frameTime);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Advances one frame. It runs the intro countdown and the splash blink, and in an unpaused
     * game it moves the targets of the current challenge level, runs the phase logic and the
     * birds, then projects the stone and the targets.
     */
    private void update() {
        int angleY;
        int i;
        switch (screenState) {
            case 0:
                tick++;
                // After 21 frames, about 2 s, the intro gives way to loading.
                if (tick > 20) {
                    setScreenState((byte) STATE_LOADING);
                }
                break;
            case STATE_SPLASH:
                ++tick;
                // tick & 7 is 0 every 8th frame, which paces the blink.
                if ((tick & 7) == 0) {
                    blinkOn = !blinkOn;
                }
                break;
            case STATE_MENU:
                break;
            case STATE_GAME:
                // Nothing moves while paused. The last projected positions stay on screen.
                if (!paused) {
                    // only the challenge levels move their targets
                    switch (mode) {
                        case MODE_CHALLENGE:
                            switch (levelIndex) {
                                case 1:
                                    tick++;
                                    // The two targets slide around the 320-unit circle 120 degrees
                                    // apart (330 and 210), one degree per frame, since tick is
                                    // never wrapped here.
                                    angleY = 330 - tick;
                                    int angleY2 = 210 - tick;

                                    objectPoints[0].coords[0] = originX + (320 * Trig.sin(360 - angleY) >> 14);
                                    objectPoints[1].coords[0] = originX + (320 * Trig.sin(360 - angleY2) >> 14);
                                    break;

                                case 2:
                                    // tick goes up by 4 modulo 640, so swing falls from 320 to 0
                                    // and rises back over 160 frames, about 16 s.
                                    tick += 4;
                                    tick %= 640;
                                    swing = Math.abs(320 - tick);
                                    int rotAngle = Math.abs(270 - (random.nextInt() % 180));
                                    // At each end of the bob the target at the bottom jumps to a
                                    // new random x if it still stands.
                                    if (swing == 0) {
                                        if (targets[0].flags == 0) {
                                            objectPoints[0].coords[0] = originX + (320 * Trig.sin(360 - rotAngle) >> 14);
                                        }
                                    }
                                    if (swing == 320) {
                                        if (targets[1].flags == 0) {
                                            objectPoints[1].coords[0] = originX + (320 * Trig.sin(360 - rotAngle) >> 14);
                                        }
                                    }
                                    // The heights are opposite: while one target is at 0 the other
                                    // is at 320.
                                    objectPoints[0].coords[1] = swing;
                                    objectPoints[1].coords[1] = 320 - swing;
                                    break;

                                case 3:
                                    // swing runs 70 to 0 and back over 70 frames. The pendulum
                                    // angle 305 - swing swings the pot between 235 and 305 on a
                                    // 560-unit arc around (180, 870).
                                    tick += 2;
                                    tick %= 140;
                                    swing = Math.abs(70 - tick);
                                    for (i = 0; i < targetCount; i++) {
                                        if (targets[i].flags == 0) {
                                            objectPoints[i].coords[0] = (designWidth >> 1) + (560 * Trig.sin(305 - swing) >> 14);
                                            objectPoints[i].coords[1] = 870 + (560 * Trig.cos(305 - swing) >> 14);
                                        }
                                    }
                                    break;

                                case 4:
                                    tick += 2;
                                    tick %= 140;
                                    swing = Math.abs(70 - tick);
                                    int pivotX = 0;
                                    // Three pendulums share one swing, with pivots at x -320, 120
                                    // and 480. Targets already hit stay where they were struck.
                                    for (i = 0; i < targetCount; i++) {
                                        if (targets[i].flags == 0) {
                                            if (i == 0) {
                                                pivotX = -320;
                                            } else if (i == 1) {
                                                pivotX = 120;
                                            } else if (i == 2) {
                                                pivotX = 480;
                                            } else {
                                                continue;
                                            }
                                            objectPoints[i].coords[0] = pivotX + (320 * Trig.sin(305 - swing) >> 14);
                                            objectPoints[i].coords[1] = 640 + (320 * Trig.cos(305 - swing) >> 14);
                                        }
                                    }
                                    break;

                                case 5:
                                    // tick goes up 5 degrees per frame modulo 360, so the wheel
                                    // turns once in 72 frames. 360 / 3 puts the three targets 120
                                    // degrees apart on a 248-unit circle around (143, 220).
                                    tick += 5;
                                    tick %= 360;
                                    for (i = 0; i < targetCount; i++) {
                                        if (targets[i].flags == 0) {
                                            objectPoints[i].coords[0] = 143 + (248 * Trig.sin(tick - (i * (360 / targetCount))) >> 14);
                                            objectPoints[i].coords[1] = 220 + (248 * Trig.cos(tick - (i * (360 / targetCount))) >> 14);
                                        }
                                    }
                                    // The wheel image steps through its 12 frames in time with the
                                    // targets.
                                    wheelFrame++;
                                    if (wheelFrame > 11) {
                                        wheelFrame = 0;
                                    }
                                    break;

                                case 6:
                                    tick += 5;
                                    tick %= 360;
                                    for (i = 0; i < targetCount; i++) {
                                        if (targets[i].flags == 0) {
                                            // targetCount >> 1 is 3, so each wheel carries three
                                            // targets 120 degrees apart. Indices 0 to 2 circle
                                            // around (-312, 250) and 3 to 5 around (563, 240).
                                            if (i < 3) {
                                                objectPoints[i].coords[0] = -312 + (260 * Trig.sin(tick - (i * (360 / (targetCount >> 1)))) >> 14);
                                                objectPoints[i].coords[1] = 250 + (248 * Trig.cos(tick - (i * (360 / (targetCount >> 1)))) >> 14);
                                            } else {
                                                objectPoints[i].coords[0] = 563 + (248 * Trig.sin(tick - (i * (360 / (targetCount >> 1)))) >> 14);
                                                objectPoints[i].coords[1] = 240 + (248 * Trig.cos(tick - (i * (360 / (targetCount >> 1)))) >> 14);
                                            }
                                        }
                                    }
                                    wheelFrame++;
                                    if (wheelFrame > 11) {
                                        wheelFrame = 0;
                                    }
                                    break;

                                case 9:
                                    // The lower pair bobs fast: tick goes up by 16 modulo 320, and
                                    // swing runs 160 to 0 and back in 20 frames.
                                    tick += 16;
                                    tick %= 320;
                                    swing = Math.abs(160 - tick);
                                    objectPoints[2].coords[1] = swing;
                                    objectPoints[3].coords[1] = 160 - swing;

                                    // The hanging pair slides together on a 640-unit circle, 2
                                    // degrees per frame. Target 1 keeps its lower height from
                                    // buildLevel.
                                    drift += 2;
                                    angleY = 330 - drift;
                                    if (targets[0].flags == 0) {
                                        objectPoints[0].coords[0] = originX + (640 * Trig.sin(360 - angleY) >> 14);
                                    }
                                    if (targets[1].flags == 0) {
                                        objectPoints[1].coords[0] = originX + (640 * Trig.sin(360 - angleY) >> 14);
                                    }

                                    break;

                                case 11:
                                    // Same 40-frame bob for all four targets, with targets 1 and 2
                                    // moving against target 0.
                                    tick += 16;
                                    tick %= 640;
                                    swing = Math.abs(320 - tick);
                                    rotAngle = Math.abs(270 - (random.nextInt() % 180));
                                    if (targets[0].flags == 0) {
                                        objectPoints[0].coords[1] = swing;
                                    }
                                    if (targets[1].flags == 0) {
                                        objectPoints[1].coords[1] = 320 - swing;
                                    }
                                    if (targets[3].flags == 0) {
                                        // Rounds swing down to an even value.
                                        objectPoints[3].coords[1] = (swing >> 1) << 1;
                                    }
                                    if (targets[2].flags == 0) {
                                        objectPoints[2].coords[1] = 320 - swing;
                                    }
                                    break;

                                case 12:
                                    tick += 16;
                                    tick %= 320;
                                    // Targets 0 and 1 slide together on the 640-unit circle while
                                    // target 2 slides on a 320-unit circle 120 degrees behind.
                                    drift += 2;
                                    angleY = 330 - drift;
                                    int angleY1 = 210 - drift;
                                    if (targets[0].flags == 0) {
                                        objectPoints[0].coords[0] = originX + (640 * Trig.sin(360 - angleY) >> 14);
                                    }
                                    if (targets[1].flags == 0) {
                                        objectPoints[1].coords[0] = originX + (640 * Trig.sin(360 - angleY) >> 14);
                                    }
                                    objectPoints[2].coords[0] = originX + (320 * Trig.sin(360 - angleY1) >> 14);
                                    break;

                                case 13:
                                    // Each standing target moves right at its own speed, from 8 to
                                    // 22 pixels per frame.
                                    if (targets[0].flags == 0) {
                                        objectPoints[0].coords[0] += 20;
                                    }
                                    if (targets[1].flags == 0) {
                                        objectPoints[1].coords[0] += 10;
                                    }
                                    if (targets[2].flags == 0) {
                                        objectPoints[2].coords[0] += 16;
                                    }
                                    if (targets[3].flags == 0) {
                                        objectPoints[3].coords[0] += 20;
                                    }
                                    if (targets[4].flags == 0) {
                                        objectPoints[4].coords[0] += 22;
                                    }
                                    if (targets[5].flags == 0) {
                                        objectPoints[5].coords[0] += 20;
                                    }
                                    if (targets[6].flags == 0) {
                                        objectPoints[6].coords[0] += 18;
                                    }
                                    if (targets[7].flags == 0) {
                                        objectPoints[7].coords[0] += 8;
                                    }
                                    if (targets[8].flags == 0) {
                                        objectPoints[8].coords[0] += 16;
                                    }
                                    if (targets[9].flags == 0) {
                                        objectPoints[9].coords[0] += 12;
                                    }

                                    // Any target past x 600 jumps back to x -500 and crosses
                                    // again.
                                    if (objectPoints[0].coords[0] > 600) {
                                        objectPoints[0].coords[0] = -500;
                                    }
                                    if (objectPoints[1].coords[0] > 600) {
                                        objectPoints[1].coords[0] = -500;
                                    }
                                    if (objectPoints[2].coords[0] > 600) {
                                        objectPoints[2].coords[0] = -500;
                                    }
                                    if (objectPoints[3].coords[0] > 600) {
                                        objectPoints[3].coords[0] = -500;
                                    }
                                    if (objectPoints[4].coords[0] > 600) {
                                        objectPoints[4].coords[0] = -500;
                                    }
                                    if (objectPoints[5].coords[0] > 600) {
                                        objectPoints[5].coords[0] = -500;
                                    }
                                    if (objectPoints[6].coords[0] > 600) {
                                        objectPoints[6].coords[0] = -500;
                                    }
                                    if (objectPoints[7].coords[0] > 600) {
                                        objectPoints[7].coords[0] = -500;
                                    }
                                    if (objectPoints[8].coords[0] > 600) {
                                        objectPoints[8].coords[0] = -500;
                                    }
                                    if (objectPoints[9].coords[0] > 600) {
                                        objectPoints[9].coords[0] = -500;
                                    }
                                    break;

                                case 14:
                                    // The same sideways drift and wrap as level 13, plus a
                                    // 40-frame vertical bob for every standing target.
                                    tick += 16;
                                    tick %= 640;
                                    swing = Math.abs(320 - tick);
                                    rotAngle = Math.abs(270 - (random.nextInt() % 180));
                                    if (targets[0].flags == 0) {
                                        objectPoints[0].coords[0] += 20;
                                    }
                                    if (targets[1].flags == 0) {
                                        objectPoints[1].coords[0] += 10;
                                    }
                                    if (targets[2].flags == 0) {
                                        objectPoints[2].coords[0] += 16;
                                    }
                                    if (targets[3].flags == 0) {
                                        objectPoints[3].coords[0] += 20;
                                    }
                                    if (targets[4].flags == 0) {
                                        objectPoints[4].coords[0] += 22;
                                    }
                                    if (targets[5].flags == 0) {
                                        objectPoints[5].coords[0] += 20;
                                    }
                                    if (targets[6].flags == 0) {
                                        objectPoints[6].coords[0] += 18;
                                    }
                                    if (targets[7].flags == 0) {
                                        objectPoints[7].coords[0] += 8;
                                    }
                                    if (targets[8].flags == 0) {
                                        objectPoints[8].coords[0] += 16;
                                    }
                                    if (targets[9].flags == 0) {
                                        objectPoints[9].coords[0] += 12;
                                    }

                                    if (objectPoints[0].coords[0] > 600) {
                                        objectPoints[0].coords[0] = -500;
                                    }
                                    if (objectPoints[1].coords[0] > 600) {
                                        objectPoints[1].coords[0] = -500;
                                    }
                                    if (objectPoints[2].coords[0] > 600) {
                                        objectPoints[2].coords[0] = -500;
                                    }
                                    if (objectPoints[3].coords[0] > 600) {
                                        objectPoints[3].coords[0] = -500;
                                    }
                                    if (objectPoints[4].coords[0] > 600) {
                                        objectPoints[4].coords[0] = -500;
                                    }
                                    if (objectPoints[5].coords[0] > 600) {
                                        objectPoints[5].coords[0] = -500;
                                    }
                                    if (objectPoints[6].coords[0] > 600) {
                                        objectPoints[6].coords[0] = -500;
                                    }
                                    if (objectPoints[7].coords[0] > 600) {
                                        objectPoints[7].coords[0] = -500;
                                    }
                                    if (objectPoints[8].coords[0] > 600) {
                                        objectPoints[8].coords[0] = -500;
                                    }
                                    if (objectPoints[9].coords[0] > 600) {
                                        objectPoints[9].coords[0] = -500;
                                    }
                                    if (targets[0].flags == 0) {
                                        objectPoints[0].coords[1] = swing;
                                    }
                                    if (targets[1].flags == 0) {
                                        objectPoints[1].coords[1] = 320 - swing;
                                    }
                                    if (targets[3].flags == 0) {
                                        objectPoints[3].coords[1] = (swing >> 1) << 1;
                                    }
                                    if (targets[2].flags == 0) {
                                        objectPoints[2].coords[1] = 320 - swing;
                                    }
                                    if (targets[4].flags == 0) {
                                        objectPoints[4].coords[1] = swing;
                                    }
                                    if (targets[5].flags == 0) {
                                        objectPoints[5].coords[1] = 320 - swing;
                                    }
                                    if (targets[7].flags == 0) {
                                        objectPoints[7].coords[1] = (swing >> 1) << 1;
                                    }
                                    if (targets[6].flags == 0) {
                                        objectPoints[6].coords[1] = 320 - swing;
                                    }
                                    if (targets[8].flags == 0) {
                                        objectPoints[8].coords[1] = (swing >> 1) << 1;
                                    }
                                    if (targets[9].flags == 0) {
                                        objectPoints[9].coords[1] = 320 - swing;
                                    }
                                    break;
                            }
                    }
                    // Per-phase logic. Beginning, charging and the waiting banners have nothing to
                    // animate, and their input is handled in handleAction.
                    switch (phase) {
                        case PHASE_BEGIN:

                            break;
                        case PHASE_AIMING:
                            // animStep goes up by 4 modulo 240, so rotAngle falls from 120 to 0
                            // and rises back over 60 frames. cursorAngle = 330 - rotAngle sweeps
                            // between 210 and 330 in about 6 s.
                            animStep += 4;
                            animStep %= 240;
                            int rotAngle = Math.abs(animStep - 120);
                            cursorAngle = 330;
                            if (cursorAngle > 329) {
                                cursorAngle -= rotAngle;
                            } else if (cursorAngle > 210) {
                                cursorAngle += rotAngle;
                            }

                            // Puts the cursor on a 58-unit circle around (180, 600), nudged right
                            // by cursorAngle/30, which adds 7 to 11 pixels.
                            cursorX = 180 + (58 * Trig.sin(cursorAngle) >> 14);
                            cursorX += (cursorAngle / 30);
                            cursorY = 600 + (58 * Trig.cos(cursorAngle) >> 14);
                            break;
                        case PHASE_POWERING:
                            break;
                        case PHASE_LAUNCHING:
                            // The stone advances 64 units per frame along the launch circle.
                            radius += 64;

                            // While radius stays within range the stone is moved and tested for a
                            // hit. Once it passes range the flight ends in phase 5.
                            if (radius <= range) {
                                stonePoint.coords[0] = originX + (radius * Trig.sin(angle) >> 14);
                                // Height follows half a cosine cycle as radius goes from 0 to
                                // range, so the stone rises and falls back toward the launch
                                // height at full range.
                                stonePoint.coords[1] = originY + ((range / 3) * Trig.cos((radius * 180) / range) >> 14);
                                stonePoint.coords[2] = originZ + ((radius * Trig.cos(angle)) >> 14);
                                // For example, radius 320 gives frame 1 and radius 640 gives frame
                                // 3.
                                stoneFrame = (radius < 601) ? radius / 200 : 3;

                                // Cleared on every flight frame so phase 5 sees -1 after a miss.
                                hitTarget = -1;
                                // Targets are tested from the last to the first, so when boxes
                                // overlap the higher index wins. Only one target can be hit per
                                // frame.
                                for (i = targetCount - 1; i >= 0; i--) {
                                    if (targets[i].flags == 0) {
                                        // The depth window [target z, target z + 84] is wider than
                                        // the 64-unit step, so the stone cannot skip past a
                                        // target's depth. The x and y tests allow 42 units around
                                        // the stone beyond the target's width and height margins.
                                        if ((stonePoint.coords[2] >= objectPoints[i].coords[2]) && (stonePoint.coords[2] <= objectPoints[i].coords[2] + 64
                                                + 20) && (stonePoint.coords[1] + 12 + 30 >= objectPoints[i].coords[1] - (targets[i].height + 30))
                                                && (stonePoint.coords[1] - 12 - 30 <= objectPoints[i].coords[1]) && (stonePoint.coords[0] - 12 - 30 <= objectPoints[i].coords[0] + targets[i].width + 30)
                                                && (stonePoint.coords[0] + 12 + 30 >= objectPoints[i].coords[0])) {
                                            targets[i].flags = 1;
                                            hitCount++;
                                            hitTarget = i;
                                            // The big bird flies off when anything is hit.
                                            flightState = 2;
                                            setPhase(PHASE_SUCCESS);
                                            break;
                                        }
                                    }
                                }
                                break;
                            } else {
                                // The stone flew its full range without a hit.
                                setPhase(5);
                            }
                            break;
                        case PHASE_SUCCESS:
                            // animFrame advances every second frame. Once it passes 4, roughly ten
                            // frames, the shot goes to phase 5.
                            animStep++;
                            if (animStep % 2 == 0) {
                                animFrame++;
                                if (animFrame > 4) {
                                    setPhase(5);
                                }
                            }
                            break;
                        case 5:
                            // Post-shot decision: aim again while targets remain, otherwise show
                            // the bonus, finish training or end the game.
                            switch (mode) {
                                case MODE_TRAINING:
                                    if (levelIndex == 0) {
                                        // Training level 0 leads to the congratulations banner and
                                        // then training level 1. Training level 1 ends with the
                                        // training-complete phase.
                                        if (hitCount < targetCount) {
                                            setPhase(PHASE_AIMING);
                                        } else {
                                            setPhase(PHASE_SHOW_BONUS);
                                        }
                                    } else if (levelIndex == 10) {
                                        if (hitCount < targetCount) {
                                            setPhase(PHASE_AIMING);
                                        } else {
                                            setPhase(PHASE_SHOW_BONUS);
                                        }

                                    } else {
                                        if (hitCount < targetCount) {
                                            setPhase(PHASE_AIMING);
                                        } else {
                                            setPhase(PHASE_TRAINING_DONE);
                                        }
                                    }
                                    break;
                                case MODE_CHALLENGE:
                                    // Challenge levels 0 to 6 share one rule: 100 per target if
                                    // all were hit within twice the target count of shots,
                                    // otherwise 50.
                                    if (levelIndex < 7) {
                                        if (hitCount < targetCount) {
                                            setPhase(PHASE_AIMING);
                                        } else {
                                            // For example, 4 targets cleared in 7 shots gives 400,
                                            // while 9 shots gives 200.
                                            if (shotCount <= (targetCount << 1)) {
                                                levelBonus = targetCount * 100;
                                            } else {
                                                levelBonus = targetCount * 50;
                                            }
                                            setPhase(PHASE_SHOW_BONUS);
                                        }
                                    } else {
                                        if (levelIndex == 7 || levelIndex == 8) {
                                            if (hitCount < targetCount) {
                                                setPhase(PHASE_AIMING);
                                            } else {
                                                if (shotCount <= (targetCount << 1)) {
                                                    levelBonus = targetCount * 100;
                                                } else {
                                                    levelBonus = targetCount * 50;
                                                }
                                                setPhase(PHASE_SHOW_BONUS);
                                            }
                                        } else if (levelIndex == 9) {
                                            if (hitCount < targetCount) {
                                                // Hitting the upper target while the lower one
                                                // stands pays 100 more and sends the lower one into
                                                // the phase 9 fall.
                                                if (hitTarget == 0 && targets[1].flags == 0) {
                                                    score += 100;
                                                    targets[1].flags = 3;
                                                    setPhase(9);
                                                } else {
                                                    setPhase(PHASE_AIMING);
                                                }
                                            } else {
                                                // In levels 9 and 12 the full bonus needs 4 shots or
                                                // fewer, whatever the target count.
                                                if (shotCount <= 4) {
                                                    levelBonus = targetCount * 100;
                                                } else {
                                                    levelBonus = targetCount * 50;
                                                }

                                                setPhase(PHASE_SHOW_BONUS);
                                            }
                                        } else if (levelIndex == 10) {
                                            if (hitCount < targetCount) {
                                                setPhase(PHASE_AIMING);
                                            } else {
                                                if (shotCount <= (targetCount << 1)) {
                                                    levelBonus = targetCount * 100;
                                                } else {
                                                    levelBonus = targetCount * 50;
                                                }
                                                setPhase(PHASE_SHOW_BONUS);
                                            }
                                        } else if (levelIndex == 11) {
                                            if (hitCount < targetCount) {
                                                setPhase(PHASE_AIMING);
                                            } else {
                                                if (shotCount <= (targetCount << 1)) {
                                                    levelBonus = targetCount * 100;
                                                } else {
                                                    levelBonus = targetCount * 50;
                                                }
                                                setPhase(PHASE_SHOW_BONUS);
                                            }
                                        } else if (levelIndex == 12) {
                                            if (hitCount < targetCount) {
                                                if (hitTarget == 0) {
                                                    if (targets[1].flags == 0) {
                                                        score += 100;
                                                        targets[1].flags = 3;
                                                        setPhase(9);
                                                    } else {
                                                        setPhase(PHASE_AIMING);
                                                    }
                                                } else {
                                                    setPhase(PHASE_AIMING);
                                                }
                                            } else {
                                                if (shotCount <= 4) {
                                                    levelBonus = targetCount * 100;
                                                } else {
                                                    levelBonus = targetCount * 50;
                                                }
                                                setPhase(PHASE_SHOW_BONUS);
                                            }
                                        } else if (levelIndex == 13) {
                                            if (hitCount < targetCount) {
                                                setPhase(PHASE_AIMING);
                                            } else {
                                                // Clearing level 13 also adds a flat 100 to the
                                                // score before the bonus.
                                                score += 100;
                                                if (shotCount <= (targetCount << 1)) {
                                                    levelBonus = targetCount * 100;
                                                } else {
                                                    levelBonus = targetCount * 50;
                                                }
                                                setPhase(PHASE_SHOW_BONUS);
                                            }
                                        } else if (levelIndex == 14) {
                                            if (hitCount < targetCount) {
                                                setPhase(PHASE_AIMING);
                                            } else {
                                                if (shotCount <= (targetCount << 1)) {
                                                    levelBonus = targetCount * 100;
                                                } else {
                                                    levelBonus = targetCount * 50;
                                                }
                                                // Level 14 is the last: clearing it leads to the
                                                // game over banner, and a select there submits the
                                                // score.
                                                setPhase(PHASE_GAMEOVER);
                                            }
                                        }
                                    }
                                    break;

                            }
                            break;
                        case 9:
                            // the second target falls down after the first one was hit
                            if (levelIndex == 12) {
                                fallSpeed += 2;
                                objectPoints[1].coords[1] -= fallSpeed << 2;
                                // While still above 60 the fall continues on the next frame.
                                if (objectPoints[1].coords[1] >= 60) {
                                    break;
                                }
                            } else {
                                if (levelIndex == 7) {
                                    break;
                                }
                                fallSpeed += 2;
                                objectPoints[1].coords[1] -= fallSpeed << 2;
                                if (objectPoints[1].coords[1] >= 60) {
                                    break;
                                }
                                // In level 9 the falling target also knocks out any standing
                                // target from index 2 on whose x span of 100 units contains its x.
                                for (i = 2; i < targetCount; i++) {
                                    if (targets[i].flags == 0 && objectPoints[1].coords[0] >= objectPoints[i].coords[0] && objectPoints[1].coords[0] <= (objectPoints[i].coords[0] + 100)) {
                                        targets[i].flags = 1;
                                        hitCount++;
                                    }
                                }
                            }
                            // Once down, the loose target counts as a hit and plays the break
                            // animation through PHASE_SUCCESS, which adds another 50.
                            targets[1].flags = 1;
                            hitCount += 1;
                            setPhase(PHASE_SUCCESS);
                            break;
                    }
                    //bird movement
                    birdFrame++;
                    // Flock wing frames cycle 0 to 3 as the flock drifts left 8 pixels per frame.
                    birdFrame %= 4;
                    birdX -= 8;
                    // Past x -100 the flock respawns off the right edge at height 50 to 99 with a
                    // new pattern.
                    if (birdX < -100) {
                        birdX = designWidth + Math.abs(random.nextInt() % 120);
                        birdY = 50 + Math.abs(random.nextInt() % 50);
                        birdPattern = Math.abs(random.nextInt() % 5);
                    }
                    switch (flightState) {
                        case 0:
                            // The bird flaps through frames 0 to 3 while it flies in.
                            bigBirdFrame++;

                            if (bigBirdFrame > 3) {
                                bigBirdFrame = 0;
                            }
                            // Each axis closes in by 10 per frame. If the bird starts past the
                            // target on an axis, it jumps straight to the target's value on that
                            // axis.
                            bigBirdX = bigBirdX < screenPoints[bigBirdTarget].coords[0] ? bigBirdX + 10 : screenPoints[bigBirdTarget].coords[0];
                            bigBirdY = bigBirdY < screenPoints[bigBirdTarget].coords[1] ? bigBirdY + 10 : screenPoints[bigBirdTarget].coords[1];
                            if (bigBirdX == screenPoints[bigBirdTarget].coords[0] && bigBirdY == screenPoints[bigBirdTarget].coords[1]) {
                                // Once on its target the bird turns and leaves.
                                flightState = 2;
                            }
                            break;
                        case 1:
                            if (tick % 2 == 0) {
                                bigBirdFrame++;
                                if (bigBirdFrame > 15) {
                                    bigBirdFrame = 0;
                                }
                            }
                            break;
                        case 2:
                            // Leaving flight goes up and to the right until the bird passes the
                            // right edge.
                            bigBirdX += 10;
                            bigBirdY -= 5;
                            bigBirdFrame++;
                            if (bigBirdFrame > 3) {
                                bigBirdFrame = 0;
                            }
                            if (bigBirdX > designWidth) {
                                flightState = 3;
                            }
                            break;
                        case 3:
                            // Respawn left of the screen with a new height and target, then fly in
                            // again.
                            bigBirdX = 0 - Math.abs(random.nextInt() % 500);
                            bigBirdY = 200 + Math.abs(random.nextInt() % 50);
                            bigBirdTarget = Math.abs(random.nextInt() % targetCount);
                            flightState = 0;
                            break;
                    }
                    // Projection runs after all movement so drawing uses this frame's positions.
                    updateStoneScreenPoint();
                    updateScreenPoints();
                }
                break;
        }
    }

    /**
     * Empty: offsets and sizes keep the values from the constructor.
     */
    public void sizeChanged(int width, int height) {
    }

    /**
     * Draws text from a bitmap font sheet with word wrap to maxWidth. Alignment 0 starts at x, 1
     * centres within maxWidth from x, and 2 ends at x. The caller's clip is saved and restored
     * around every glyph.
     */
    public final void drawText(String text, Graphics g, int x, int y, int sizeIndex, int maxWidth, int alignment) {
        // Works on a copy of the characters, so replacing curly quotes below leaves the caller's
        // string unchanged.
        char[] buffer = text.toCharArray();
        int lineEnd = 0;
        int glyphX;

        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        // Each glyph narrows the clip to its cell, so the caller's clip is restored after every
        // glyph and every line.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        boolean wordBroken = false;

        // Each pass lays out and draws one line. lineStart then jumps to lineEnd, and the loop's
        // increment skips the space or newline found there.
        for (int lineStart = 0; lineStart < buffer.length; lineStart++) {
            int lineWidth = 0;
            int wordWidth = 0;
            int end = lineStart;
            // find where the current line has to be broken
            while (lineWidth + wordWidth <= maxWidth) {
                // End of text or a newline closes the line with the word so far.
                if (end == buffer.length || buffer[end] == '\n') {
                    lineWidth += wordWidth;
                    lineEnd = end;
                    break;
                } else if (buffer[end] == ' ' || buffer[end] == (char) 160) {
                    // A space commits the word to the line and becomes a break point. It counts as
                    // 3 pixels, added with the next word. For example, with maxWidth 100, words of
                    // 60 and 50 pixels break at the space because 60 + 53 is over 100.
                    lineWidth += wordWidth;
                    lineEnd = end;
                    wordWidth = 3;
                } else {
                    // Printable ASCII adds its width from glyphWidths, indexed from '!'.
                    if (buffer[end] > ' ' && buffer[end] <= 127) {
                        wordWidth += glyphWidths[sizeIndex][buffer[end] - '!'];
                        // A single word wider than the whole line is cut at the character that
                        // overflows, and wordBroken makes the next line start on that character.
                        if (lineWidth == 0 && wordWidth > maxWidth) {
                            lineWidth += wordWidth;
                            lineEnd = end;
                            wordBroken = true;
                            break;
                        }
                    } else {
                        // Any other character, such as a control or non-ASCII character, acts like
                        // a space: a break point worth 3 pixels.
                        lineWidth += wordWidth;
                        lineEnd = end;
                        wordWidth = 3;
                    }
                }
                end++;
            }
            // Placement uses the measured lineWidth. For example, a 40-pixel line centred in 360
            // starts 160 pixels right of x.
            if (alignment == 0) {
                glyphX = x;
            } else if (alignment == 1) {
                glyphX = x + ((maxWidth - lineWidth) >> 1);
            } else {
                glyphX = x - lineWidth;
            }
            int glyph;
            // Draws the characters before the break point. The break character itself is not
            // drawn.
            for (int i = lineStart; i < lineEnd; i++) {
                glyph = buffer[i] - '!';
                if (buffer[i] > ' ' && buffer[i] != (char) 160) {
                    if (buffer[i] > 127) {
                        // Left and right single quotes and the reversed quote are drawn as the
                        // ASCII apostrophe. Other non-ASCII characters only advance 3 pixels.
                        if (buffer[i] == '\u2019' || buffer[i] == '\u2018' || buffer[i] == '\u201B') {
                            buffer[i] = 39;
                            glyph = buffer[i] - '!';
                            // The sheet holds 16 glyphs per column: glyph >> 4 picks the column
                            // and glyph & 15 the row. For example, 'A' - '!' = 32 is column 2, row
                            // 0.
                            g.clipRect(glyphX, y, glyphWidths[sizeIndex][glyph] + 1, glyphSizes[(sizeIndex << 1) + 1]);
                            g.drawImage(fontImages[sizeIndex], glyphX - ((glyph >> 4) * glyphSizes[sizeIndex << 1]), y - ((glyph & 15) * glyphSizes[(sizeIndex << 1) + 1]), imageAnchor);
                        }
                        glyphX += 3;
                    } else {
                        g.clipRect(glyphX, y, glyphWidths[sizeIndex][glyph] + 1, glyphSizes[(sizeIndex << 1) + 1]);
                        g.drawImage(fontImages[sizeIndex], glyphX - ((glyph >> 4) * glyphSizes[sizeIndex << 1]), y - ((glyph & 15) * glyphSizes[(sizeIndex << 1) + 1]), imageAnchor);
                        glyphX += glyphWidths[sizeIndex][glyph];
                    }
                } else {
                    glyphX += 3;
                }
                // Restoring after each glyph keeps the next clipRect from intersecting the
                // shrunken clip.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Lines are the cell height plus 2 apart, so 22 pixels for either font.
            y += glyphSizes[(sizeIndex << 1) + 1] + 2;
            // Normally the next line starts after the break character. When a word was cut,
            // stepping back one makes the loop's increment land on the cut character.
            lineStart = lineEnd - (wordBroken ? 1 : 0);
            wordBroken = false;
        }
    }

    /**
     * Plays the first MIDI track once if music is on. Any failure is ignored silently.
     */
    public final void playTrackOne() {
        if (optionFlags[0] == 1) {//0 music, 1 vibration
            try {
                // Stream from the jar resource. realize and prefetch prepare the player so start
                // can begin playback at once.
                music = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/1.mid"), "audio/midi");
                music.realize();
                music.prefetch();
                // One loop, so the track plays once.
                music.setLoopCount(1);
                music.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Closes the current player and clears the field, so repeated calls do nothing.
     */
    public final void stopMusic() {
        if (music != null) {
            try {
                music.close();
                music = null;
                System.gc();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Plays the second MIDI track once, on the bonus banner, if music is on.
     */
    public final void playTrackTwo() {
        if (optionFlags[0] == 1) {
            try {
                music = Manager.createPlayer(getClass().getResourceAsStream("/res/sound/2.mid"), "audio/midi");
                music.realize();
                music.prefetch();
                music.setLoopCount(1);
                music.start();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same close and clear as stopMusic. PHASE_BEGIN and hideNotify call both.
     */
    public final void silenceMusic() {
        if (music != null) {
            try {
                music.close();
                music = null;
                System.gc();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Vibrates only when the vibration option is on.
     */
    public final void vibrate() {
        if (optionFlags[1] == 1) {
            // Full strength for 200 ms through the device vibration call.
            DeviceControl.startVibra(100, 200);
        }
    }

    /**
     * Called when the canvas is hidden. It closes any playing sound.
     */
    public void hideNotify() {
        stopMusic();
        silenceMusic();
    }
}

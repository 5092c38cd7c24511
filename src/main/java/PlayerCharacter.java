/*
 * Models the player figure: its screen position, tile row and column, health, facing and a
 * numbered state, advanced one tick at a time and drawn from static frame tables. Input methods
 * such as startAction, triggerCombo, faceRight, faceLeft, startJump and startFall mostly set
 * state, frameIndex, phase or homeY. update then plays the chosen state over the following ticks,
 * moving either the figure or the game's camera, and usually falls back to state 0 when that
 * state's frame row runs out. draw chooses drawRightFacing or drawLeftFacing by facing; both clip
 * body parts from spriteSheet through stateFrames, poseLayers and partRects, then add at most one
 * overlay set from the other images. All of this shares one HaiDaoGameCanvas instance for camera
 * position, keys, map collisions and the flashTimer, paused and subState flags.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Класс игрового персонажа: движение, прыжки, удары, бег

public class PlayerCharacter {

    /**
     * Every image field is used only as a source for clipped blits: armImage is cut with bodyRects,
     * and each other image with the rects of its own name.
     */
    Image spriteSheet;
    Image armImage;             // p1.png
    Image weaponImage;          // p2.png
    Image legImage;             // p3.png
    Image faceImage;            // p4.png
    Image footImage;            // p5.png
    Image handImage;            // p6.png
    Image headImage;            // p7.png

    /**
     * screenWidth bounds moveRight and gives the mirrored left-facing anchor screenWidth - homeX;
     * screenHeight is read only by moveDown, together with minX.
     */
    int screenWidth;
    int screenHeight;

    /**
     * Divides camera-plus-screen coordinates into tile row and column in update, and sets where
     * posY lands when it is snapped to the middle of a row.
     */
    int tileSize;
    int posX;                   // экранная позиция X
    int posY;                   // экранная позиция Y
    /**
     * When running right, the figure itself moves while posX is below this value and the camera
     * moves once posX has reached it, in update, faceRight and the state -1 branch; updateMovement
     * also pulls posX back to it.
     */
    int homeX = 100;            // домашний X
    /**
     * Reassigned by startAction and startJump (to restY) and by startFall (to fallY). In phase 0,
     * updateMovement scrolls until posY equals it, and the falling frames of a jump move the
     * figure itself only while posY is smaller than it.
     */
    int homeY = 275;            // домашний Y (нормальное положение)
    /**
     * restY and fallY are the two values homeY is switched between; both start at 275, so the
     * switch has no visible effect unless one of them is given a different value.
     */
    int restY = 275;            // уровень покоя
    int fallY = 275;            // уровень падения
    /**
     * Target of updateMovement while phase is 1, approached by at most stepSpeed per call.
     */
    int jumpY = 275;            // уровень прыжка
    /**
     * Target of updateMovement while phase is 2, approached the same way as jumpY.
     */
    int crouchY = 100;          // уровень приседания
    /**
     * The row the figure stands on; updatePhysics snaps posY to its middle, and the jump landing
     * checks in update compare new rows against it before replacing it.
     */
    int tileRow;                // текущая строка тайлов
    /**
     * Recomputed from game.cameraX + posX at the start of every update call.
     */
    int tileCol;                // текущий столбец тайлов
    /**
     * draw and updateMovement treat any value other than 0 as facing left.
     */
    int facing = 0;             // направление: 0=вправо, 1=влево

    /**
     * Values 0 to 17 index stateFrames directly; -1 is drawn with state 0's frames. update,
     * isIdle, resetPhase and every action method switch on it, so a new state needs a row in
     * stateFrames and a case in update.
     */
    int state;
    /**
     * Both offsets are taken off the body part positions so that posX, posY is not the sprite's
     * top-left corner; the left-facing path adds offsetX and subtracts the part width instead.
     * offsetY also places the state 16 head overlay.
     */
    int offsetX = 15;           // смещение спрайта X
    int offsetY = 48;           // смещение спрайта Y
    int bodyWidth = 40;
    int bodyHeight = 45;
    int groundY;
    /**
     * Pixels per running step, used both for the figure's own moves and for camera moves in states
     * -1, 1 and 13 and in faceRight and faceLeft; advanceFrame in state 1 also adds it to posX.
     */
    int moveStep = 20;
    /**
     * Horizontal push per moving jump frame: a camera move in update while the facing key is held,
     * or a direct posX change in advanceFrame.
     */
    int pushStep = 20;
    /**
     * Vertical distance per frame for the rise and fall of state 10, the lift and drop of state
     * 11, and each falling tick of state 14.
     */
    int jumpStep = 35;
    /**
     * Tick counter that slows the idle loop in state 0 and sets the two-frame pattern in state -1;
     * it is shared by both and not reset when switching between them.
     */
    int frameCounter;
    /**
     * Both draw methods index stateFrames[state] with this value without a bounds check, so every
     * branch of update must keep it below that row's length before the next draw.
     */
    int frameIndex;             // индекс текущего кадра

    /**
     * Scroll speed for updateMovement when the figure is past its anchor: it drops by one on each
     * such call, is floored at 1, and is set back to 12 at the anchor and whenever facing changes.
     */
    int speedTimer = 12;
    /**
     * Vertical step for phases 1 and 2; it is lowered to the remaining distance when that distance
     * is not larger, keeps the lowered value while moving, and returns to 6 on arrival.
     */
    int stepSpeed = 6;
    boolean paused;
    /**
     * Selects the vertical target in updateMovement: 0 follows homeY, 1 follows jumpY and 2
     * follows crouchY. startJump, startFall and resetPhase set it.
     */
    int phase;
    /**
     * Horizontal margin used by moveLeft and moveRight: posX is pinned at edgeMargin on the left
     * and at screenWidth - edgeMargin on the right.
     */
    int edgeMargin = 25;
    /**
     * Used as a vertical bound: moveUp pins posY at this value and moveDown pins it at
     * screenHeight - minX.
     */
    int minX = -40;
    /**
     * Compared with map.getCollision results in the jump and fall checks of update to find a
     * landing row; no method here assigns it.
     */
    int targetTile;
    /**
     * Value restored by reset and the ceiling for heal.
     */
    int maxHealth = 52;
    int health = 52;
    int imageWidth;

    /**
     * Chooses which bodyRects pair states 3 and 4 draw from armImage (0 and 3 share one pair) and
     * which combo state triggerCombo enters.
     */
    int weaponType = 0;         // тип оружия (комбо-атака)
    /**
     * Kept in 0 to 5 by incrementCombo; triggerCombo needs exactly 5 and sets it back to 0 when it
     * starts a combo.
     */
    int comboCount = 0;         // счётчик комбо
    /**
     * effectDelay and effectSize are passed unchanged to game.checkEnemyHits on frame 0 of states
     * 3, 4 and 17.
     */
    int effectDelay = 10;
    int effectSize = 64;

    HaiDaoGameCanvas game;      // ссылка на игру
    /**
     * Used by startJump and by the turn methods in state 9; state 0 clears it on every tick.
     */
    DogChain chain;

    /**
     * Set when a falling jump frame finds a landing row; the next update in state 10, now at frame
     * 9, sees it and ends the jump in state 0.
     */
    boolean pendingExit;
    long lastTime;

    // ===================================================
    // Массив rect-regions: int[][4] x,y,w,h
    // ===================================================
    public static final int[][] partRects = {
        { 0, 1, 36, 50},  {36, 2, 36, 49},  {72, 1, 36, 49},  {108, 0, 36,50},
        {144, 0, 37, 49}, {181, 0, 36, 49},  {217, 0, 36, 48}, {253, 0,38,48},
        {291, 1, 36, 49}, {327, 1, 41, 47}, { 0, 51, 43, 52}, { 51,51, 39,24},
        { 43, 75, 38, 23}, { 91,50, 36, 24}, {90, 74, 28,  7}, {127,50, 41,48},
        {168,49, 47, 53}, {215,49, 28, 48}, {243,48, 44, 66}, {287,50, 70,35},
        {  0,103, 36, 49}, { 36,103, 36, 47}, { 72,98, 44, 50}, {116,98, 28,48},
        {144,103, 48, 28}, {145,131, 56, 20}, {213,103, 26, 56}, {239,121,48,28},
        {287, 85, 43, 50}, {330, 85, 33, 43}, {290,135, 13, 13}, {  0,165,43,35},
        { 53,150, 44, 50}, { 97,148, 38, 52}, {136,156, 33, 43}, {169,164,70,35},
        {243,150, 62, 50}, {309,147, 20, 53}, {337,137, 31, 63}, {394,146,26,54},
        {368,106, 26, 56}, {368,  1, 26,104}, {395,  2, 15,143}, {411,  2, 11,133},
        {422,  0, 31, 62}, {422, 62, 31, 62}, {421,136, 32, 62}, { 90, 82, 28,13},
        {169,151, 26,  7}, {453,  9, 36, 46}, {453,55,  42, 43},
    };

    // ===================================================
    // Анимационные комбинации — layers для каждого кадра
    // ===================================================
    public static final int[][][] poseLayers = {
        {{1,0,0}},
        {{2,0,1}},
        {{3,0,1}},
        {{4,0,0}},
        {{5,-1,-1}},
        {{6,0,1}},
        {{7,0,0}},
        {{8,-2,-1}},
        {{9,0,1}},
        {{10,0,3}},
        {{11,-7,-2}},
        {{12,6,3},{13,-2,27},{15,45,22}},
        {{14,1,3},{13,-2,27}},
        {{12,6,3},{13,-2,27},{49,45,20}},
        {{16,-5,2}},
        {{17,-18,-3}},
        {{18,12,2},{45,-4,-5},{39,27,-5}},
        {{19,0,-16}},
        {{20,0,15}},
        {{29,-7,0}},
        {{30,0,7}},
        {{21,0,1}},
        {{22,-4,3}},
        {{23,-21,0}},
        {{24,10,2},{38,-8,-1}},
        {{25,1,12},{37,-5,-8}},
        {{26,-52,30}},
        {{27,0,-6}},
        {{28,1,12},{46,-3,-6},{47,28,-6}},
        {{29,-7,0},{31,5,0}},
        {{32,-10,15},{20,0,15}},
        {{33,-2,-2}},
        {{34,0,-2}},
        {{35,0,7}},
        {{36,0,15}},
        {{40,0,-4}},
        {{41,0,-6}},
        {{42,0,-54}},
        {{43,7,-93}},
        {{44,8,-83}},
        {{32,-21,15},{32,-10,15},{36,0,15}},
        {{32,-28,15},{32,-19,15},{32,-9,15},{20,0,15}},
        {{24,4,2}},
        {{48,12,37}},
        {{50,4,4}},
        {{51,11,7},{49,53,24}},
    };

    // ===================================================
    // Последовательность кадров для каждого состояния
    // ===================================================
    public static final int[][] stateFrames = {
        { 1, 2, 1, 3},                                       // 0: стояние
        { 4, 5, 6, 7, 8, 9},                                 // 1: бег
        { 10,16,18,19,19},
        { 11,12,13,13},                                       // 3: удар
        { 11,14,14,1},                                        // 4: удар 2
        { 22,23},                                             // 5: получение урона
        { 22,23,24,27},                                     // 6: смерть
        { 28,37,28,37,38,36,39,40,44,44,44,44,44,44,44,44,28,34,21}, // 7: комбо-атака
        { 28,37,28,37,38,36,39,40,44,44,44,44,44,44,28,37,28},       // 8: комбо-атака
        { 32,33},
        { 21,33,33,25,26,17,29,32,32,21},                   // 10: прыжок
        { 21,16,25,26,17,29,16,18,19,35,19,35,19,35,19},     // 11: комбо-атака
        { 15,20,30,20,30,20,30,20,30,20},                     // 12: комбо-атака
        { 15,19,31,41,42,41,31,19},                           // 13: комбо-атака
        { 43,21},                                             // 14: падение
        { 21},
        { 28,37,28,37},
        { 45,46,46},                                          // 17: удар из состояния 15
    };

    // ===================================================
    // Rect-регионы для тела
    // ===================================================
    public static final int[][] bodyRects = {
        {1,1,66,14}, {1,15,66,14}, {1,29,66,14}, {1,44,66,14}, {1,58,66,14},
        {67,0,25,33}, {67,33,25,33}, {67,66,25,33}, {67,99,25,33}, {67,132,25,33},
        {0,72,45,24}, {0,96,45,24}, {0,120,45,24}, {0,144,45,24}, {0,168,45,24},
        {0,192,54,40}, {0,232,54,40}, {0,272,54,40}, {0,312,54,40}, {0,352,54,40},
        {0,394,33,58}, {0,452,35,60}, {92,0,35,60}, {92,60,36,60}, {96,120,35,60},
        {55,180,83,64}, {55,244,83,65}, {55,309,83,65}, {55,374,83,65},
        {55,439,83,65},
    };

    // ===================================================
    // Rect-регионы для оружия
    // ===================================================
    public static final int[][] weaponRects = {
        {0,0,88,78}, {0,78,96,122}, {96,0,88,113}, {96,113,81,55},
        {96,169,83,40}, {184,0,88,113}, {197,113,54,28},
        {177,143,95,21}, {207,169,38,16}, {180,187,92,20},
    };

    // ===================================================
    // Комбинированные кадры оружия
    // ===================================================
    public static final int[][][] weaponLayers = {
        {{2,-24,-42}},
        {{3,-20,-33}},
        {{6,-20,-33}},
        {{5,-18,40},{4,-18,-40}},
        {{8,-23,59},{7,-3,-32}},
        {{10,-18,60},{9,9,-32}},
        {{1,-20,2}},
    };

    // Индексы комбо-анимации
    public static final int[][] weaponIndex = {{7,7,7,7,1,2,3,4,5,6}};

    // ===================================================
    // Rect-регионы для ног
    // ===================================================
    public static final int[][] legRects = {
        {0,0,86,201}, {86,0,92,201}, {178,0,129,201},
    };

    /**
     * Cut from legImage for the state 8 overlay; legIndex picks one of the three sets for each
     * of its six steps.
     */
    public static final int[][][] legLayers = {
        {{1,-19,-113}},
        {{2,-23,-118}},
        {{3,-41,-121}},
    };

    /**
     * Only row 0 is read, at index frameIndex - 8 for frames 8 to 13 of state 8; the values are
     * 1-based, so 3 selects legLayers[2].
     */
    public static final int[][] legIndex = {{1,2,3,1,2,3}};

    // ===================================================
    // Анимация лица
    // ===================================================
    public static final int[][] faceRects = {
        {0,72,85,133}, {85,26,83,179}, {168,21,81,184},
        {249,0,62,205}, {311,0,61,205},
    };

    /**
     * Each set is one faceRects part at its x, y offset; state 12 also applies a horizontal shift,
     * subtracted from x when facing left and added when facing right.
     */
    public static final int[][][] faceLayers = {
        {{1,-29,-53}},
        {{2,-31,-99}},
        {{3,-29,-104}},
        {{4,-23,-125}},
        {{5,-21,-125}},
    };

    /**
     * Nine entries for the nine steps of state 12 (frames 1 to 9), each a 1-based faceLayers id;
     * for example step 5 reads 4 and draws faceLayers[3].
     */
    public static final int[][] faceIndex = {{1,2,3,4,5,4,5,4,5}};

    // ===================================================
    // Ноги
    // ===================================================
    public static final int[][] footRects = {
        {0,0,99,161}, {0,161,102,175}, {102,0,123,175}, {102,175,100,175},
    };

    /**
     * Cut from footImage for the state 11 overlay. Ids 3 and 4 are listed in swapped order.
     */
    public static final int[][][] footLayers = {
        {{1,0,-111}}, {{2,0,-125}}, {{4,0,-125}}, {{3,0,-125}},
    };

    /**
     * Six 1-based footLayers ids, one for each step 0 to 5 of state 11, which covers frames 8 to
     * 13 of its fifteen.
     */
    public static final int[][] footIndex = {{1,2,3,4,3,2}};

    // ===================================================
    // Руки (захват)
    // ===================================================
    public static final int[][] handRects = {
        {0,0,70,43}, {70,0,72,43}, {0,43,66,39}, {66,43,76,39},
    };

    /**
     * Cut from handImage for the state 13 overlay.
     */
    public static final int[][][] handLayers = {
        {{1,-20,7}}, {{2,-22,7}}, {{3,-16,11}}, {{4,-22,11}},
    };

    /**
     * Six 1-based handLayers ids for steps 0 to 5 of state 13, which are frames 1 to 6 of its
     * eight.
     */
    public static final int[][] handIndex = {{1,2,3,4,1,2}};

    // ===================================================
    // Голова
    // ===================================================
    public static final int[][] headRects = {
        {0,0,35,60}, {0,64,38,63}, {0,127,42,77}, {0,205,48,83},
        {44,0,43,86}, {42,87,49,94}, {50,186,38,105}, {90,0,38,94},
    };

    /**
     * Cut from headImage for the state 16 overlay. Each set has two parts.
     */
    public static final int[][][] headLayers = {
        {{1,0,-33},{2,-32,-34}},
        {{4,-48,-42},{3,-1,-42}},
        {{6,-50,-49},{5,7,-44}},
        {{7,-54,-56},{8,17,-49}},
    };

    /**
     * Read with frameIndex itself in state 16; its four entries match the four frames in
     * stateFrames[16].
     */
    public static final int[][] headIndex = {{1,2,3,4}};

    // ===================================================
    // Конструктор
    // ===================================================
    public PlayerCharacter(HaiDaoGameCanvas game, int screenWidth, int screenHeight,
                           int tileRow, int tileCol, int tileSize, Image spriteSheet) {
        // Starts at homeX, homeY on the given tile; game must be non-null because the seven
        // overlay images are loaded through game.loadImage here, and spriteSheet must be non-null
        // because its width is read.
        this.game = game;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tileRow = tileRow;
        this.tileCol = tileCol;
        this.tileSize = tileSize;
        this.posX = this.homeX;
        this.posY = this.homeY;
        this.spriteSheet = spriteSheet;
        this.imageWidth = this.spriteSheet.getWidth();
        this.groundY = 27;

        this.armImage = this.game.loadImage("/p1.png");
        this.weaponImage = this.game.loadImage("/p2.png");
        this.legImage = this.game.loadImage("/p3.png");
        this.faceImage = this.game.loadImage("/p4.png");
        this.footImage = this.game.loadImage("/p5.png");
        this.handImage = this.game.loadImage("/p6.png");
        this.headImage = this.game.loadImage("/p7.png");
    }

    // ===================================================
    // Сброс позиции
    // ===================================================
    public void reset(int newTileRow, int newTileCol) {
        // Puts the figure back to full health, facing right, in state 0 at the home spot on a new
        // tile; comboCount, weaponType, phase, homeY, chain and the camera keep their values.
        this.facing = 0;
        this.health = this.maxHealth;
        this.frameIndex = 0;
        this.state = 0;
        this.tileRow = newTileRow;
        this.tileCol = newTileCol;
        this.posX = this.homeX;
        this.posY = this.homeY;
    }

    // ===================================================
    // Увеличить комбо
    // ===================================================
    public void incrementCombo() {
        // Caps the count at 5, the exact value triggerCombo asks for, so further calls past 5
        // change nothing.
        ++this.comboCount;
        if (this.comboCount >= 5) {
            this.comboCount = 5;
        }
    }

    // ===================================================
    // Проверка: стоит ли в idle-состоянии
    // ===================================================
    public boolean isIdle() {
        // States -1, 0, 1 and 15 set idle and fall through into default, which returns it; every
        // other state returns false.
        boolean idle = false;
        switch (this.state) {
        case -1:
        case 0:
        case 1:
        case 15:
            idle = true;
        default:
            return idle;
        }
    }

    // ===================================================
    // Отрисовка при взгляде влево (facing != 0)
    // ===================================================
    public void drawLeftFacing(Graphics g, int x, int y) {
        // A negative state draws as state 0. stateFrames gives a 1-based poseLayers id, and each
        // layer of that pose is a triple of a 1-based partRects id and an x, y offset. Parts are
        // cut from spriteSheet with drawRegion and mirrored, then one overlay set chosen by state
        // may follow.
        int drawState = this.state < 0 ? 0 : this.state;
        // Throws ArrayIndexOutOfBoundsException if frameIndex is past this state's row, which is
        // why update clamps or wraps it before the next draw.
        int poseId = stateFrames[drawState][this.frameIndex];
        int[][] layers = poseLayers[poseId - 1];

        // Layers are drawn in order, so later layers cover earlier ones where they overlap.
        for (int layer = 0; layer < layers.length; ++layer) {
            int partId = layers[layer][0];
            int[] rect = partRects[partId - 1];
            // The x offset is subtracted and the part width taken off, so the mirrored part ends
            // where the right-facing one would start. Example with x 100, part 15 (width 28) at
            // offset 45: 100 - 45 + 15 - 28 + 1 = 43.
            g.setClip(x - layers[layer][1] + this.offsetX - rect[2] + 1,
                         y + layers[layer][2] - this.offsetY, rect[2], rect[3]);
            // Mirroring the region lets one sheet serve both directions.
            // The clip is set to the same rectangle so nothing beyond the part is drawn.
            g.drawRegion(this.spriteSheet, rect[0], rect[1], rect[2], rect[3], Sprite.TRANS_MIRROR,
                            x - layers[layer][1] + this.offsetX - rect[2] + 1,
                            y + layers[layer][2] - this.offsetY, 0);
        }

        // Each overlay branch returns when done, so at most one overlay set follows the body, and
        // states without a case draw the body alone.
        switch (drawState) {
        case 3:
            // State 3 adds one arm piece from armImage on frames 1 and 2; weaponType picks the
            // pair of bodyRects, and a weaponType outside 0 to 5 adds nothing.
            switch (this.weaponType) {
            case 0:
            case 3:
                // Frame 1 places bodyRects 0 with its right edge at x + 9 and its top 22 above y;
                // frame 2 places bodyRects 10 with its right edge at x and its top 35 above y.
                if (this.frameIndex == 1) {
                    g.setClip(x + 9 - this.bodyRects[0][2], y - 22,
                                 this.bodyRects[0][2], this.bodyRects[0][3]);
                    g.drawRegion(this.armImage, this.bodyRects[0][0],
                                    this.bodyRects[0][1], this.bodyRects[0][2],
                                    this.bodyRects[0][3], Sprite.TRANS_MIRROR,
                                    x + 9 - this.bodyRects[0][2], y - 22, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - this.bodyRects[10][2], y - 35,
                                 this.bodyRects[10][2], this.bodyRects[10][3]);
                    g.drawRegion(this.armImage, this.bodyRects[10][0],
                                    this.bodyRects[10][1], this.bodyRects[10][2],
                                    this.bodyRects[10][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[10][2], y - 35, 0);
                    return;
                }
                return;
            // Types 1, 2, 4 and 5 repeat the same placement with bodyRects pairs 1 and 11, 4 and
            // 14, 3 and 13, and 2 and 12.
            case 1:
                if (this.frameIndex == 1) {
                    g.setClip(x + 9 - this.bodyRects[1][2], y - 22,
                                 this.bodyRects[1][2], this.bodyRects[1][3]);
                    g.drawRegion(this.armImage, this.bodyRects[1][0],
                                    this.bodyRects[1][1], this.bodyRects[1][2],
                                    this.bodyRects[1][3], Sprite.TRANS_MIRROR,
                                    x + 9 - this.bodyRects[1][2], y - 22, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - this.bodyRects[11][2], y - 35,
                                 this.bodyRects[11][2], this.bodyRects[11][3]);
                    g.drawRegion(this.armImage, this.bodyRects[11][0],
                                    this.bodyRects[11][1], this.bodyRects[11][2],
                                    this.bodyRects[11][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[11][2], y - 35, 0);
                    return;
                }
                return;
            case 2:
                if (this.frameIndex == 1) {
                    g.setClip(x + 9 - this.bodyRects[4][2], y - 22,
                                 this.bodyRects[4][2], this.bodyRects[4][3]);
                    g.drawRegion(this.armImage, this.bodyRects[4][0],
                                    this.bodyRects[4][1], this.bodyRects[4][2],
                                    this.bodyRects[4][3], Sprite.TRANS_MIRROR,
                                    x + 9 - this.bodyRects[4][2], y - 22, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - this.bodyRects[14][2], y - 35,
                                 this.bodyRects[14][2], this.bodyRects[14][3]);
                    g.drawRegion(this.armImage, this.bodyRects[14][0],
                                    this.bodyRects[14][1], this.bodyRects[14][2],
                                    this.bodyRects[14][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[14][2], y - 35, 0);
                    return;
                }
                return;
            case 4:
                if (this.frameIndex == 1) {
                    g.setClip(x + 9 - this.bodyRects[3][2], y - 22,
                                 this.bodyRects[3][2], this.bodyRects[3][3]);
                    g.drawRegion(this.armImage, this.bodyRects[3][0],
                                    this.bodyRects[3][1], this.bodyRects[3][2],
                                    this.bodyRects[3][3], Sprite.TRANS_MIRROR,
                                    x + 9 - this.bodyRects[3][2], y - 22, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - this.bodyRects[13][2], y - 35,
                                 this.bodyRects[13][2], this.bodyRects[13][3]);
                    g.drawRegion(this.armImage, this.bodyRects[13][0],
                                    this.bodyRects[13][1], this.bodyRects[13][2],
                                    this.bodyRects[13][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[13][2], y - 35, 0);
                    return;
                }
                return;
            case 5:
                if (this.frameIndex == 1) {
                    g.setClip(x + 9 - this.bodyRects[2][2], y - 22,
                                 this.bodyRects[2][2], this.bodyRects[2][3]);
                    g.drawRegion(this.armImage, this.bodyRects[2][0],
                                    this.bodyRects[2][1], this.bodyRects[2][2],
                                    this.bodyRects[2][3], Sprite.TRANS_MIRROR,
                                    x + 9 - this.bodyRects[2][2], y - 22, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - this.bodyRects[12][2], y - 35,
                                 this.bodyRects[12][2], this.bodyRects[12][3]);
                    g.drawRegion(this.armImage, this.bodyRects[12][0],
                                    this.bodyRects[12][1], this.bodyRects[12][2],
                                    this.bodyRects[12][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[12][2], y - 35, 0);
                    return;
                }
                return;
            default:
                return;
            }
        case 4:
            // State 4 uses bodyRects 15 on frame 1, right edge at x and 60 above y, and bodyRects
            // 5 on frame 2, right edge 30 left of x and 58 above y, for weaponType 0 and 3.
            switch (this.weaponType) {
            case 0:
            case 3:
                if (this.frameIndex == 1) {
                    g.setClip(x - this.bodyRects[15][2], y - 60,
                                 this.bodyRects[15][2], this.bodyRects[15][3]);
                    g.drawRegion(this.armImage, this.bodyRects[15][0],
                                    this.bodyRects[15][1], this.bodyRects[15][2],
                                    this.bodyRects[15][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[15][2], y - 60, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - 30 - this.bodyRects[5][2], y - 58,
                                 this.bodyRects[5][2], this.bodyRects[5][3]);
                    g.drawRegion(this.armImage, this.bodyRects[5][0],
                                    this.bodyRects[5][1], this.bodyRects[5][2],
                                    this.bodyRects[5][3], Sprite.TRANS_MIRROR,
                                    x - 30 - this.bodyRects[5][2], y - 58, 0);
                    return;
                }
                return;
            // The other types pair up as 1 with 16 and 6, 2 with 19 and 9, 4 with 18 and 8, and 5
            // with 17 and 7.
            case 1:
                if (this.frameIndex == 1) {
                    g.setClip(x - this.bodyRects[16][2], y - 60,
                                 this.bodyRects[16][2], this.bodyRects[16][3]);
                    g.drawRegion(this.armImage, this.bodyRects[16][0],
                                    this.bodyRects[16][1], this.bodyRects[16][2],
                                    this.bodyRects[16][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[16][2], y - 60, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - 30 - this.bodyRects[6][2], y - 58,
                                 this.bodyRects[6][2], this.bodyRects[6][3]);
                    g.drawRegion(this.armImage, this.bodyRects[6][0],
                                    this.bodyRects[6][1], this.bodyRects[6][2],
                                    this.bodyRects[6][3], Sprite.TRANS_MIRROR,
                                    x - 30 - this.bodyRects[6][2], y - 58, 0);
                    return;
                }
                return;
            case 2:
                if (this.frameIndex == 1) {
                    g.setClip(x - this.bodyRects[19][2], y - 60,
                                 this.bodyRects[19][2], this.bodyRects[19][3]);
                    g.drawRegion(this.armImage, this.bodyRects[19][0],
                                    this.bodyRects[19][1], this.bodyRects[19][2],
                                    this.bodyRects[19][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[19][2], y - 60, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - 30 - this.bodyRects[9][2], y - 58,
                                 this.bodyRects[9][2], this.bodyRects[9][3]);
                    g.drawRegion(this.armImage, this.bodyRects[9][0],
                                    this.bodyRects[9][1], this.bodyRects[9][2],
                                    this.bodyRects[9][3], Sprite.TRANS_MIRROR,
                                    x - 30 - this.bodyRects[9][2], y - 58, 0);
                    return;
                }
                return;
            case 4:
                if (this.frameIndex == 1) {
                    g.setClip(x - this.bodyRects[18][2], y - 60,
                                 this.bodyRects[18][2], this.bodyRects[18][3]);
                    g.drawRegion(this.armImage, this.bodyRects[18][0],
                                    this.bodyRects[18][1], this.bodyRects[18][2],
                                    this.bodyRects[18][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[18][2], y - 60, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - 30 - this.bodyRects[8][2], y - 58,
                                 this.bodyRects[8][2], this.bodyRects[8][3]);
                    g.drawRegion(this.armImage, this.bodyRects[8][0],
                                    this.bodyRects[8][1], this.bodyRects[8][2],
                                    this.bodyRects[8][3], Sprite.TRANS_MIRROR,
                                    x - 30 - this.bodyRects[8][2], y - 58, 0);
                    return;
                }
                return;
            case 5:
                if (this.frameIndex == 1) {
                    g.setClip(x - this.bodyRects[17][2], y - 60,
                                 this.bodyRects[17][2], this.bodyRects[17][3]);
                    g.drawRegion(this.armImage, this.bodyRects[17][0],
                                    this.bodyRects[17][1], this.bodyRects[17][2],
                                    this.bodyRects[17][3], Sprite.TRANS_MIRROR,
                                    x - this.bodyRects[17][2], y - 60, 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x - 30 - this.bodyRects[7][2], y - 58,
                                 this.bodyRects[7][2], this.bodyRects[7][3]);
                    g.drawRegion(this.armImage, this.bodyRects[7][0],
                                    this.bodyRects[7][1], this.bodyRects[7][2],
                                    this.bodyRects[7][3], Sprite.TRANS_MIRROR,
                                    x - 30 - this.bodyRects[7][2], y - 58, 0);
                    return;
                }
                return;
            default:
                return;
            }
        case 7:
            // The overlay covers frames 8..17, which gives steps 0..9 and matches the length of
            // weaponIndex.
            if (this.frameIndex >= 8 && this.frameIndex <= 17) {
                // lift raises the weapon during the first four steps: 90, 60, 30, then 0 from step
                // 3 on; for example step 2 gives 90 - 2 * 30 = 30.
                int step = this.frameIndex - 8;
                int startLift = 90;
                int lift = 0;
                if (step <= 3) {
                    lift = startLift - step * 30;
                }
                // flashTimer is written from the draw path: on at step 3 and off at step 7, so the
                // flash spans the draws of steps 3 to 6, and state 0 also clears it in update.
                if (step == 3) {
                    this.game.flashTimer = 1;
                }
                if (step == 7) {
                    this.game.flashTimer = 0;
                }
                // weaponIndex values are 1-based: steps 0 to 3 all use set 7, a single part, and
                // steps 4 to 9 use sets 1 to 6 in order.
                int layerSetId = weaponIndex[0][step];
                int[][] layerSet = this.weaponLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.weaponRects[partId - 1];
                    // This overlay uses the same clip and drawImage offsets as the right-facing
                    // branch and is not mirrored, so the weapon appears at the same place either
                    // way.
                    g.setClip(x + layerSet[n][1] - 20,
                                 y + layerSet[n][2] - 80 - lift, rect[2], rect[3]);
                    // The whole weaponImage is drawn shifted by the part's x and y so the wanted
                    // rectangle lands at the clip origin; the clip hides everything else.
                    g.drawImage(this.weaponImage, x + layerSet[n][1] - rect[0] - 20,
                                   y + layerSet[n][2] - 80 - lift - rect[1], 0);
                }
                return;
            }
            return;
        case 8:
            // State 8 overlays legImage on frames 8 to 13; flashTimer is set on at step 1 and off
            // at step 5, the same way in both facings.
            if (this.frameIndex >= 8 && this.frameIndex <= 13) {
                int step = this.frameIndex - 8;
                if (step == 1) {
                    this.game.flashTimer = 1;
                }
                if (step == 5) {
                    this.game.flashTimer = 0;
                }
                int layerSetId = this.legIndex[0][step];
                int[][] layerSet = this.legLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.legRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - 20, y + layerSet[n][2] - 80,
                                 rect[2], rect[3]);
                    g.drawImage(this.legImage, x + layerSet[n][1] - rect[0] - 20,
                                   y + layerSet[n][2] - 80 - rect[1], 0);
                }
                return;
            }
            return;
        case 11:
            if (this.frameIndex >= 8 && this.frameIndex <= 13) {
                int step = this.frameIndex - 8;
                // The foot moves further left each step: shift is 100 at step 0 and 150 at step 5,
                // so the clip starts between x - 120 and x - 170 before the layer offset.
                int shift = 100 + step * 10;
                int layerSetId = this.footIndex[0][step];
                int[][] layerSet = this.footLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.footRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - 20 - shift,
                                 y + layerSet[n][2] - 50, rect[2], rect[3]);
                    // Mirrored with drawRegion, as is the state 13 hand; the weapon, leg, face and
                    // head overlays in this method use unmirrored drawImage.
                    g.drawRegion(this.footImage, rect[0], rect[1], rect[2], rect[3],
                                    Sprite.TRANS_MIRROR, x + layerSet[n][1] - 20 - shift,
                                    y + layerSet[n][2] - 50, 0);
                }
                return;
            }
            return;
        // State 12 draws the face on frames 1 to 9, mapped to steps 0 to 8 for faceIndex.
        case 12:
            if (this.frameIndex >= 1 && this.frameIndex <= 9) {
                int step = this.frameIndex - 1;
                int shift = 30;
                // shift stays 30 for steps 0 to 2, rises to 50, 70 and 90 over steps 3 to 5, then
                // falls to 70, 50 and 30 over steps 6 to 8; for example step 7 gives 30 + 60 - 2 *
                // 20 = 50.
                if (step == 3 || step == 4 || step == 5) {
                    shift += (step - 2) * 20;
                } else if (step == 6 || step == 7 || step == 8) {
                    shift += 60;
                    shift -= (step - 5) * 20;
                }
                int layerSetId = this.faceIndex[0][step];
                int[][] layerSet = this.faceLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.faceRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - 20 - shift,
                                 y + layerSet[n][2] - 80, rect[2], rect[3]);
                    // Facing left the shift is subtracted, so the face slides left and back while
                    // keeping its unmirrored image.
                    g.drawImage(this.faceImage, x + layerSet[n][1] - rect[0] - 20 - shift,
                                   y + layerSet[n][2] - 80 - rect[1], 0);
                }
                return;
            }
            return;
        case 13:
            // Frames 1 to 6 become steps 0 to 5; a fixed shift of 60 puts the mirrored hand to the
            // left of x, against 30 to the right when facing right.
            if (this.frameIndex >= 1 && this.frameIndex <= 6) {
                int step = this.frameIndex - 1;
                int shift = 60;
                int layerSetId = this.handIndex[0][step];
                int[][] layerSet = this.handLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.handRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - shift, y + layerSet[n][2] - 50,
                                 rect[2], rect[3]);
                    g.drawRegion(this.handImage, rect[0], rect[1], rect[2], rect[3], Sprite.TRANS_MIRROR,
                                    x + layerSet[n][1] - shift, y + layerSet[n][2] - 50, 0);
                }
                return;
            }
            return;
        // The head lookup uses frameIndex directly, and the guard keeps it inside the four entries
        // of headIndex.
        case 16:
            if (this.frameIndex < 4) {
                int layerSetId = this.headIndex[0][this.frameIndex];
                int[][] layerSet = this.headLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.headRects[partId - 1];
                    g.setClip(x + layerSet[n][1] + 5, y + layerSet[n][2] - this.offsetY,
                                 rect[2], rect[3]);
                    g.drawImage(this.headImage, x + layerSet[n][1] - rect[0] + 5,
                                   y + layerSet[n][2] - this.offsetY - rect[1], 0);
                }
                return;
            }
            return;
        default:
        }
    }

    // ===================================================
    // Отрисовка при взгляде вправо (facing == 0)
    // ===================================================
    public void drawRightFacing(Graphics g, int x, int y) {
        // Same lookup as drawLeftFacing, without mirroring: a negative state draws as state 0,
        // stateFrames gives a 1-based pose, and each layer names a 1-based partRects id with an x,
        // y offset. Both methods read the same tables, so frames added for one direction also show
        // in the other.
        int drawState = this.state < 0 ? 0 : this.state;
        int poseId = stateFrames[drawState][this.frameIndex];
        int[][] layers = poseLayers[poseId - 1];

        for (int layer = 0; layer < layers.length; ++layer) {
            int partId = layers[layer][0];
            int[] rect = partRects[partId - 1];
            // Example: pose 1 is part 1 at offset 0, 0 with rectangle {0,1,36,50}; for x 100 and y
            // 275 the clip starts at 85, 227 with size 36 by 50, and spriteSheet is drawn at 85,
            // 226 so that rectangle's top lands on the clip.
            g.setClip(x + layers[layer][1] - this.offsetX,
                         y + layers[layer][2] - this.offsetY, rect[2], rect[3]);
            g.drawImage(this.spriteSheet, x + layers[layer][1] - rect[0] - this.offsetX,
                           y + layers[layer][2] - this.offsetY - rect[1], 0);
        }

        // Each overlay branch returns when done, as in drawLeftFacing, and the offsets here are
        // added to x rather than mirrored.
        switch (drawState) {
        case 3:
            // State 3 arm pieces start at x - 7 and 22 above y on frame 1, and at x and 35 above y
            // on frame 2, with the same weaponType to bodyRects pairs as drawLeftFacing.
            switch (this.weaponType) {
            case 0:
            case 3:
                if (this.frameIndex == 1) {
                    g.setClip(x - 7, y - 22, this.bodyRects[0][2], this.bodyRects[0][3]);
                    g.drawImage(this.armImage, x - 7 - this.bodyRects[0][0],
                                   y - 22 - this.bodyRects[0][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x, y - 35, this.bodyRects[10][2], this.bodyRects[10][3]);
                    g.drawImage(this.armImage, x - this.bodyRects[10][0],
                                   y - 35 - this.bodyRects[10][1], 0);
                    return;
                }
                return;
            case 1:
                if (this.frameIndex == 1) {
                    g.setClip(x - 7, y - 22, this.bodyRects[1][2], this.bodyRects[1][3]);
                    g.drawImage(this.armImage, x - 7 - this.bodyRects[1][0],
                                   y - 22 - this.bodyRects[1][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x, y - 35, this.bodyRects[11][2], this.bodyRects[11][3]);
                    g.drawImage(this.armImage, x - this.bodyRects[11][0],
                                   y - 35 - this.bodyRects[11][1], 0);
                    return;
                }
                return;
            case 2:
                if (this.frameIndex == 1) {
                    g.setClip(x - 7, y - 22, this.bodyRects[4][2], this.bodyRects[4][3]);
                    g.drawImage(this.armImage, x - 7 - this.bodyRects[4][0],
                                   y - 22 - this.bodyRects[4][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x, y - 35, this.bodyRects[14][2], this.bodyRects[14][3]);
                    g.drawImage(this.armImage, x - this.bodyRects[14][0],
                                   y - 35 - this.bodyRects[14][1], 0);
                    return;
                }
                return;
            case 4:
                if (this.frameIndex == 1) {
                    g.setClip(x - 7, y - 22, this.bodyRects[3][2], this.bodyRects[3][3]);
                    g.drawImage(this.armImage, x - 7 - this.bodyRects[3][0],
                                   y - 22 - this.bodyRects[3][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x, y - 35, this.bodyRects[13][2], this.bodyRects[13][3]);
                    g.drawImage(this.armImage, x - this.bodyRects[13][0],
                                   y - 35 - this.bodyRects[13][1], 0);
                    return;
                }
                return;
            case 5:
                if (this.frameIndex == 1) {
                    g.setClip(x - 7, y - 22, this.bodyRects[2][2], this.bodyRects[2][3]);
                    g.drawImage(this.armImage, x - 7 - this.bodyRects[2][0],
                                   y - 22 - this.bodyRects[2][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x, y - 35, this.bodyRects[12][2], this.bodyRects[12][3]);
                    g.drawImage(this.armImage, x - this.bodyRects[12][0],
                                   y - 35 - this.bodyRects[12][1], 0);
                    return;
                }
                return;
            default:
                return;
            }
        case 4:
            // State 4 arm pieces start at x + 3 and 60 above y on frame 1, and at x + 30 and 58
            // above y on frame 2, with the same weaponType to bodyRects pairs as drawLeftFacing.
            switch (this.weaponType) {
            case 0:
            case 3:
                if (this.frameIndex == 1) {
                    g.setClip(x + 3, y - 60, this.bodyRects[15][2], this.bodyRects[15][3]);
                    g.drawImage(this.armImage, x + 3 - this.bodyRects[15][0],
                                   y - 60 - this.bodyRects[15][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x + 30, y - 58, this.bodyRects[5][2], this.bodyRects[5][3]);
                    g.drawImage(this.armImage, x + 30 - this.bodyRects[5][0],
                                   y - 58 - this.bodyRects[5][1], 0);
                    return;
                }
                return;
            case 1:
                if (this.frameIndex == 1) {
                    g.setClip(x + 3, y - 60, this.bodyRects[16][2], this.bodyRects[16][3]);
                    g.drawImage(this.armImage, x + 3 - this.bodyRects[16][0],
                                   y - 60 - this.bodyRects[16][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x + 30, y - 58, this.bodyRects[6][2], this.bodyRects[6][3]);
                    g.drawImage(this.armImage, x + 30 - this.bodyRects[6][0],
                                   y - 58 - this.bodyRects[6][1], 0);
                    return;
                }
                return;
            case 2:
                if (this.frameIndex == 1) {
                    g.setClip(x + 3, y - 60, this.bodyRects[19][2], this.bodyRects[19][3]);
                    g.drawImage(this.armImage, x + 3 - this.bodyRects[19][0],
                                   y - 60 - this.bodyRects[19][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x + 30, y - 58, this.bodyRects[9][2], this.bodyRects[9][3]);
                    g.drawImage(this.armImage, x + 30 - this.bodyRects[9][0],
                                   y - 58 - this.bodyRects[9][1], 0);
                    return;
                }
                return;
            case 4:
                if (this.frameIndex == 1) {
                    g.setClip(x + 3, y - 60, this.bodyRects[18][2], this.bodyRects[18][3]);
                    g.drawImage(this.armImage, x + 3 - this.bodyRects[18][0],
                                   y - 60 - this.bodyRects[18][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x + 30, y - 58, this.bodyRects[8][2], this.bodyRects[8][3]);
                    g.drawImage(this.armImage, x + 30 - this.bodyRects[8][0],
                                   y - 58 - this.bodyRects[8][1], 0);
                    return;
                }
                return;
            case 5:
                if (this.frameIndex == 1) {
                    g.setClip(x + 3, y - 60, this.bodyRects[17][2], this.bodyRects[17][3]);
                    g.drawImage(this.armImage, x + 3 - this.bodyRects[17][0],
                                   y - 60 - this.bodyRects[17][1], 0);
                    return;
                }
                if (this.frameIndex == 2) {
                    g.setClip(x + 30, y - 58, this.bodyRects[7][2], this.bodyRects[7][3]);
                    g.drawImage(this.armImage, x + 30 - this.bodyRects[7][0],
                                   y - 58 - this.bodyRects[7][1], 0);
                    return;
                }
                return;
            default:
                return;
            }
        case 7:
            // Same steps, lift values and flashTimer writes as the left-facing state 7 branch, so
            // the flash timing does not depend on facing.
            if (this.frameIndex >= 8 && this.frameIndex <= 17) {
                int step = this.frameIndex - 8;
                int startLift = 90;
                int lift = 0;
                if (step <= 3) {
                    lift = startLift - step * 30;
                }
                if (step == 3) {
                    this.game.flashTimer = 1;
                }
                if (step == 7) {
                    this.game.flashTimer = 0;
                }
                int layerSetId = weaponIndex[0][step];
                int[][] layerSet = this.weaponLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.weaponRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - 20,
                                 y + layerSet[n][2] - 80 - lift, rect[2], rect[3]);
                    g.drawImage(this.weaponImage, x + layerSet[n][1] - rect[0] - 20,
                                   y + layerSet[n][2] - 80 - lift - rect[1], 0);
                }
                return;
            }
            return;
        case 8:
            // Matches the left-facing state 8 branch, including the flashTimer on at step 1 and
            // off at step 5.
            if (this.frameIndex >= 8 && this.frameIndex <= 13) {
                int step = this.frameIndex - 8;
                if (step == 1) {
                    this.game.flashTimer = 1;
                }
                if (step == 5) {
                    this.game.flashTimer = 0;
                }
                int layerSetId = this.legIndex[0][step];
                int[][] layerSet = this.legLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.legRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - 20, y + layerSet[n][2] - 80,
                                 rect[2], rect[3]);
                    g.drawImage(this.legImage, x + layerSet[n][1] - rect[0] - 20,
                                   y + layerSet[n][2] - 80 - rect[1], 0);
                }
                return;
            }
            return;
        case 11:
            if (this.frameIndex >= 8 && this.frameIndex <= 13) {
                int step = this.frameIndex - 8;
                // Facing right the foot moves right: shift runs from 40 at step 0 to 90 at step 5
                // and is added to x, with no mirroring.
                int shift = 40 + step * 10;
                int layerSetId = this.footIndex[0][step];
                int[][] layerSet = this.footLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.footRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - 20 + shift,
                                 y + layerSet[n][2] - 50, rect[2], rect[3]);
                    g.drawImage(this.footImage, x + layerSet[n][1] - rect[0] - 20 + shift,
                                   y + layerSet[n][2] - 50 - rect[1], 0);
                }
                return;
            }
            return;
        case 12:
            if (this.frameIndex >= 1 && this.frameIndex <= 9) {
                int step = this.frameIndex - 1;
                // Same shift curve as the left-facing branch, 30 up to 90 and back, but added to
                // x.
                int shift = 30;
                if (step == 3 || step == 4 || step == 5) {
                    shift += (step - 2) * 20;
                } else if (step == 6 || step == 7 || step == 8) {
                    shift += 60;
                    shift -= (step - 5) * 20;
                }
                int layerSetId = this.faceIndex[0][step];
                int[][] layerSet = this.faceLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.faceRects[partId - 1];
                    g.setClip(x + layerSet[n][1] - 20 + shift,
                                 y + layerSet[n][2] - 80, rect[2], rect[3]);
                    g.drawImage(this.faceImage, x + layerSet[n][1] - rect[0] - 20 + shift,
                                   y + layerSet[n][2] - 80 - rect[1], 0);
                }
                return;
            }
            return;
        case 13:
            if (this.frameIndex >= 1 && this.frameIndex <= 6) {
                int step = this.frameIndex - 1;
                // Fixed shift of 30 to the right of x, drawn unmirrored.
                int shift = 30;
                int layerSetId = this.handIndex[0][step];
                int[][] layerSet = this.handLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.handRects[partId - 1];
                    g.setClip(x + layerSet[n][1] + shift, y + layerSet[n][2] - 50,
                                 rect[2], rect[3]);
                    g.drawImage(this.handImage, x + layerSet[n][1] - rect[0] + shift,
                                   y + layerSet[n][2] - 50 - rect[1], 0);
                }
                return;
            }
            return;
        case 16:
            // Same head placement as the left-facing branch, five pixels right of x plus the layer
            // offset.
            if (this.frameIndex < 4) {
                int layerSetId = this.headIndex[0][this.frameIndex];
                int[][] layerSet = this.headLayers[layerSetId - 1];
                for (int n = 0; n < layerSet.length; ++n) {
                    int partId = layerSet[n][0];
                    int[] rect = this.headRects[partId - 1];
                    g.setClip(x + layerSet[n][1] + 5, y + layerSet[n][2] - this.offsetY,
                                 rect[2], rect[3]);
                    g.drawImage(this.headImage, x + layerSet[n][1] - rect[0] + 5,
                                   y + layerSet[n][2] - this.offsetY - rect[1], 0);
                }
                return;
            }
            return;
        default:
        }
    }

    // ===================================================
    // Отрисовка персонажа (draw)
    // ===================================================
    public void draw(Graphics g, int camOffX, int camOffY) {
        // Facing 0 draws unmirrored and any other value mirrored, both at posX, posY as screen
        // coordinates; each path returns with the Graphics clip set to the last rectangle it drew.
        if (this.facing == 0) {
            this.drawRightFacing(g, posX, posY);
        } else {
            this.drawLeftFacing(g, posX, posY);
        }
    }

    // ===================================================
    // Получение урона
    // ===================================================
    public void hurt(int damage, int hitType) {
        // Any hit restarts state 5 from frame 0 and cuts off the current action. If health falls
        // to zero or below it is clamped to 0 and state 6 replaces state 5; for example health 10
        // and damage 12 give -2, then 0 and state 6. A hit during state 6 restarts the death
        // frames.
        this.state = 5;
        this.frameIndex = 0;
        this.health -= damage;
        if (this.health <= 0) {
            this.health = 0;
            this.state = 6;
        }
    }

    // ===================================================
    // Восстановление здоровья
    // ===================================================
    public void heal(int amount) {
        // Capped at maxHealth; state is not changed, so healing during state 6 leaves the death
        // sequence running.
        this.health += amount;
        if (this.health >= this.maxHealth) {
            this.health = this.maxHealth;
        }
    }

    // ===================================================
    // Обновление физики
    // ===================================================
    public void updatePhysics() {
        // updateMovement runs first, then posY is snapped from the current game.cameraY and
        // tileRow.
        this.updateMovement();
        // The posY terms cancel, so the result is tileRow * tileSize + tileSize / 2 - cameraY, the
        // screen Y of the middle of row tileRow. For example, with tileSize=16, tileRow=5 and
        // cameraY=40: 80+8-40 = 48.
        this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                    - (this.game.cameraY + this.posY);
    }

    // ===================================================
    // Обновление движения (с учётом камеры)
    // ===================================================
    public void updateMovement() {
        // Facing right, the character is pulled back toward homeX. Facing left, the anchor is
        // screenWidth - homeX, the mirror point measured from the other edge.
        if (this.facing == 0) {
            if (this.posX < this.homeX) {
                int distance = this.homeX - this.posX;
                // The step is the distance mod 4, or 4 when it divides evenly, so an uneven
                // remainder is taken first and steps of 4 follow; for example a distance of 10
                // gives a step of 2, and a distance of 8 gives 4.
                int step = distance % 4 == 0 ? 4 : distance % 4;
                this.game.scrollLeft(step);
            } else if (this.posX > this.homeX) {
                // Past the anchor the scroll amount is speedTimer itself, which goes 11, 10 and so
                // on down to 1 on successive calls, so the pull starts fast and slows.
                --this.speedTimer;
                if (this.speedTimer <= 1) {
                    this.speedTimer = 1;
                }
                this.game.scrollRight(this.speedTimer);
            } else {
                // At the anchor the countdown resets, so the next overshoot starts fast again.
                this.speedTimer = 12;
            }
        } else if (this.posX < this.screenWidth - this.homeX) {
            --this.speedTimer;
            if (this.speedTimer <= 1) {
                this.speedTimer = 1;
            }
            this.game.scrollLeft(this.speedTimer);
        } else if (this.posX > this.screenWidth - this.homeX) {
            int distance = this.posX - (this.screenWidth - this.homeX);
            int step = distance % 4 == 0 ? 4 : distance % 4;
            this.game.scrollRight(step);
        } else {
            this.speedTimer = 12;
        }

        // Phase 0 moves toward homeY with the same mod-4 steps as the horizontal pull and then
        // falls through into default; a phase outside 0 to 2 does no vertical scrolling.
        switch (this.phase) {
        case 0:
            if (this.posY < this.homeY) {
                int distance = this.homeY - this.posY;
                int step = distance % 4 == 0 ? 4 : distance % 4;
                this.game.scrollUp(step);
            } else if (this.posY > this.homeY) {
                int distance = this.posY - this.homeY;
                int step = distance % 4 == 0 ? 4 : distance % 4;
                this.game.scrollDown(step);
            }
        default:
            return;
        case 1:
            // stepSpeed is cut to the remaining distance when that distance is not larger, e.g. 6
            // with 4 left becomes 4, and it keeps that value until posY equals jumpY, where it
            // goes back to 6.
            if (this.posY < this.jumpY) {
                if (this.stepSpeed >= this.jumpY - this.posY) {
                    this.stepSpeed = this.jumpY - this.posY;
                }
                this.game.scrollUp(this.stepSpeed);
            } else if (this.posY > this.jumpY) {
                if (this.stepSpeed >= this.posY - this.jumpY) {
                    this.stepSpeed = this.posY - this.jumpY;
                }
                this.game.scrollDown(this.stepSpeed);
            } else {
                this.stepSpeed = 6;
            }
            return;
        case 2:
            // Phase 2 does the same toward crouchY, again returning stepSpeed to 6 on arrival.
            if (this.posY > this.crouchY) {
                if (this.stepSpeed >= this.posY - this.crouchY) {
                    this.stepSpeed = this.posY - this.crouchY;
                }
                this.game.scrollDown(this.stepSpeed);
            } else if (this.posY < this.crouchY) {
                if (this.stepSpeed >= this.crouchY - this.posY) {
                    this.stepSpeed = this.crouchY - this.posY;
                }
                this.game.scrollUp(this.stepSpeed);
            } else {
                this.stepSpeed = 6;
            }
        }
    }

    // ===================================================
    // Продвинуть кадр анимации
    // ===================================================
    public void advanceFrame() {
        // Moves the animation for states 0, 1 and 10 without any key, ground or collision checks;
        // other states are left unchanged.
        switch (this.state) {
        case 0:
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
            }
            return;
        case 1:
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
            }
            // In state 1 the figure also walks right by moveStep, whatever its facing, until posX
            // reaches 80, then snaps there and goes idle. Example with moveStep 20: posX 40 goes
            // to 60, then 80, and the next call sets state 0.
            if (this.posX < 80) {
                this.posX += this.moveStep;
                return;
            }
            this.posX = 80;
            this.state = 0;
            this.frameIndex = 0;
            return;
        case 10:
            // Frames 1 to 3 rise by jumpStep, 4 and 5 hold the height, 6 to 8 fall by jumpStep,
            // and frames 0 and 9 do not move. pushStep is added on frames 1 to 8, so with the
            // defaults posY rises 105, returns, and posX gains 160.
            if (this.frameIndex != 0 && this.frameIndex != 9) {
                if (this.frameIndex < 4) {
                    this.posY -= this.jumpStep;
                } else if (this.frameIndex != 4 && this.frameIndex != 5) {
                    this.posY += this.jumpStep;
                }
                this.posX += this.pushStep;
            }
            ++this.frameIndex;
            // After frame 9 the jump ends in state 0 and game.subState is set to 3.
            if (this.frameIndex > 9) {
                this.state = 0;
                this.frameIndex = 0;
                this.game.subState = 3;
            }
            return;
        default:
        }
    }

    // ===================================================
    // Обновление состояния (основной update)
    // ===================================================
    public void update() {
        // The world column is taken from the camera plus the screen x.
        this.tileCol = (this.game.cameraX + this.posX) / this.tileSize;
        // Each case advances frameIndex, moves the figure or the camera and picks the next state;
        // timed actions mostly return to state 0 once frameIndex reaches the length of their
        // stateFrames row, while states 6 and 9 hold their last frame instead.
        switch (this.state) {
        case -1:
            // State -1 follows a turn. frameIndex is 1 when frameCounter is a multiple of 4 and 0
            // otherwise, and the counter wraps after 12, so the first of every four ticks shows
            // the second frame.
            this.frameIndex = this.frameCounter % 4 == 0 ? 1 : 0;
            ++this.frameCounter;
            if (this.frameCounter > 12) {
                this.frameCounter = 0;
            }
            // Physics runs before the key check, so the pull toward the anchor still applies on
            // the tick the figure starts running.
            this.updatePhysics();
            // Holding the key that matches the new facing starts running with one step at once;
            // holding the other key keeps state -1 and returns; with neither key held the turn
            // ends in state 0.
            if (this.game.keyRight) {
                if (this.facing == 0) {
                    this.frameIndex = 0;
                    this.state = 1;
                    // The first step happens only on a ground tile: below homeX the figure moves,
                    // otherwise the camera moves by the same amount.
                    if (this.game.onGroundTile()) {
                        if (this.posX < this.homeX) {
                            this.moveRight(this.moveStep);
                        } else {
                            this.game.moveCameraRight(this.moveStep);
                        }
                    }
                }
                return;
            }
            if (this.game.keyLeft) {
                if (this.facing == 1) {
                    this.frameIndex = 0;
                    this.state = 1;
                    if (this.game.onGroundTile()) {
                        if (this.posX > this.screenWidth - this.homeX) {
                            this.moveLeft(this.moveStep);
                        } else {
                            this.game.moveCameraLeft(this.moveStep);
                        }
                    }
                }
                return;
            }
            this.state = 0;
            return;
        case 0:
            // Idle clears flashTimer and chain on every tick, so both need to be set again after
            // the figure leaves state 0.
            this.game.flashTimer = 0;
            this.chain = null;
            // frameIndex starts moving only after six ticks, then advances when frameCounter is a
            // multiple of 3, i.e. at 9, 12, 15 and 18; the fourth advance wraps both counters to
            // 0, so each idle loop starts with a pause.
            ++this.frameCounter;
            if (this.frameCounter > 6) {
                if (this.frameCounter % 3 == 0) {
                    ++this.frameIndex;
                }
                if (this.frameIndex >= stateFrames[this.state].length) {
                    this.frameIndex = 0;
                    this.frameCounter = 0;
                }
            }
            // The run starts here but the first step is taken on the next tick by the state 1
            // case.
            if ((this.facing == 0 && this.game.keyRight) || (this.facing == 1 && this.game.keyLeft)) {
                this.state = 1;
            }
            // Idle and state -1 are the states in update that call updatePhysics.
            this.updatePhysics();
            return;
        // Running keeps going until resetPhase stops it. On a ground tile it steps toward facing;
        // otherwise, if game.canStepForward() is true, it takes the same step and then falls in
        // state 14; else the animation plays in place.
        case 1:
            if (this.game.onGroundTile()) {
                if (this.facing == 0) {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                    }
                    // Facing right the figure moves itself until posX reaches homeX and the camera
                    // scrolls from there on; facing left the threshold is screenWidth - homeX.
                    if (this.posX < this.homeX) {
                        this.moveRight(this.moveStep);
                    } else {
                        this.game.moveCameraRight(this.moveStep);
                    }
                } else {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                    }
                    if (this.posX > this.screenWidth - this.homeX) {
                        this.moveLeft(this.moveStep);
                    } else {
                        this.game.moveCameraLeft(this.moveStep);
                    }
                }
            } else if (this.game.canStepForward()) {
                if (this.facing == 0) {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                    }
                    if (this.posX < this.homeX) {
                        this.moveRight(this.moveStep);
                    } else {
                        this.game.moveCameraRight(this.moveStep);
                    }
                } else {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                    }
                    if (this.posX > this.screenWidth - this.homeX) {
                        this.moveLeft(this.moveStep);
                    } else {
                        this.game.moveCameraLeft(this.moveStep);
                    }
                }
                // The step is taken before the fall begins, and the frame advance just made is
                // replaced by frame 0 of state 14.
                this.frameIndex = 0;
                this.state = 14;
            } else {
                ++this.frameIndex;
                if (this.frameIndex >= stateFrames[this.state].length) {
                    this.frameIndex = 0;
                }
            }
            return;
        // The hit check runs once, on frame 0 before the advance; stateFrames[3] has four frames,
        // so the strike returns to idle on its fourth tick.
        case 3:
            if (this.frameIndex == 0) {
                this.game.checkEnemyHits(this.effectSize, this.effectDelay);
            }
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Same pattern as state 3 with its own four frames and a hit check on frame 0.
        case 4:
            if (this.frameIndex == 0) {
                this.game.checkEnemyHits(this.effectSize, this.effectDelay);
            }
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Both hurt frames play, then the figure is idle again whatever its health.
        case 5:
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Death stops on its last frame and sets game.paused on every later tick; update never
        // leaves state 6, and reset is the method here that sets state 0 again.
        case 6:
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = stateFrames[this.state].length - 1;
                this.game.paused = true;
            }
            return;
        // Enemies are activated when frameIndex first becomes 1, on the first tick after the combo
        // starts; the row has 19 frames, and the weapon overlay covers frames 8 to 17 of it.
        case 7:
            ++this.frameIndex;
            if (this.frameIndex == 1) {
                this.game.activateVisibleEnemies();
            }
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Same pattern with 17 frames; the leg overlay covers frames 8 to 13.
        case 8:
            ++this.frameIndex;
            if (this.frameIndex == 1) {
                this.game.activateVisibleEnemies();
            }
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Holds on its last frame and never ends by itself; startJump moves it into state 10 at
        // frame 3.
        case 9:
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = stateFrames[this.state].length - 1;
            }
            return;
        // The jump is played by moving the camera: frames 1 to 3 move it up by jumpStep, frames 6
        // to 8 move down, and pushStep is applied horizontally only while the key for the current
        // facing is held.
        case 10:
            if (this.frameIndex != 0 && this.frameIndex != 9) {
                if (this.facing == 0 && this.game.keyRight) {
                    if (this.frameIndex < 4) {
                        this.game.moveCameraUp(this.jumpStep);
                    } else if (this.frameIndex != 4 && this.frameIndex != 5) {
                        if (this.posY < this.homeY) {
                            // While posY is above homeY the figure itself drops back; once it is
                            // at or below homeY the camera moves instead.
                            this.moveDown(this.jumpStep);
                        } else {
                            this.game.moveCameraDown(this.jumpStep);
                        }
                    }
                    this.game.moveCameraRight(this.pushStep);
                } else if (this.facing == 1 && this.game.keyLeft) {
                    if (this.frameIndex < 4) {
                        this.game.moveCameraUp(this.jumpStep);
                    } else if (this.frameIndex != 4 && this.frameIndex != 5) {
                        if (this.posY < this.homeY) {
                            this.moveDown(this.jumpStep);
                        } else {
                            this.game.moveCameraDown(this.jumpStep);
                        }
                    }
                    this.game.moveCameraLeft(this.pushStep);
                } else {
                    if (this.frameIndex < 4) {
                        this.game.moveCameraUp(this.jumpStep);
                    } else if (this.frameIndex != 4 && this.frameIndex != 5) {
                        if (this.posY < this.homeY) {
                            this.moveDown(this.jumpStep);
                        } else {
                            this.game.moveCameraDown(this.jumpStep);
                        }
                    }
                }
            } else if (this.pendingExit) {
                // Reached on frames 0 and 9 once a landing was found on an earlier tick; the jump
                // ends without another collision check.
                this.pendingExit = false;
                this.state = 0;
                this.frameIndex = 0;
                return;
            }
            // While rising (frames 1 to 3) a landing is looked for at the current row and one
            // below; the row must differ from tileRow, so the row the jump started from is never
            // landed on while rising.
            if (this.frameIndex > 0 && this.frameIndex < 4) {
                // World row and column from camera plus screen position; for example cameraY 160,
                // posY 90 and tileSize 16 give row 250 / 16 = 15.
                int row = (this.game.cameraY + this.posY) / this.tileSize;
                int col = (this.game.cameraX + this.posX) / this.tileSize;
                int tileHere = this.game.map.getCollision(row, col);
                int tileNext = this.game.map.getCollision(row + 1, col);
                if (tileHere == this.targetTile && row != this.tileRow) {
                    this.tileRow = row;
                    this.state = 0;
                    this.frameIndex = 0;
                    // Same snap as updatePhysics: posY moves to the middle of the new row and the
                    // jump ends at once.
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                    return;
                }
                if (tileNext == this.targetTile && row + 1 != this.tileRow) {
                    this.tileRow = row + 1;
                    this.state = 0;
                    this.frameIndex = 0;
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                    return;
                }
            } else if (this.frameIndex == 4 || this.frameIndex == 5) {
                // At the top of the jump (frames 4 and 5) only the current row is checked, again
                // only when it differs from tileRow.
                int row = (this.game.cameraY + this.posY) / this.tileSize;
                int col = (this.game.cameraX + this.posX) / this.tileSize;
                int tileHere = this.game.map.getCollision(row, col);
                if (tileHere == this.targetTile && row != this.tileRow) {
                    this.tileRow = row;
                    this.state = 0;
                    this.frameIndex = 0;
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                    return;
                }
            } else if (this.frameIndex > 5) {
                // From frame 6 on, the current, previous and next rows are checked, and the
                // take-off row also counts; a match snaps posY, jumps to frame 9 and sets
                // pendingExit so the next tick ends the jump.
                int row = (this.game.cameraY + this.posY) / this.tileSize;
                int col = (this.game.cameraX + this.posX) / this.tileSize;
                int tileHere = this.game.map.getCollision(row, col);
                int tilePrev = this.game.map.getCollision(row - 1, col);
                int tileNext = this.game.map.getCollision(row + 1, col);
                if (tileHere == this.targetTile) {
                    this.tileRow = row;
                    this.frameIndex = 9;
                    this.pendingExit = true;
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                    return;
                }
                if (tilePrev == this.targetTile) {
                    this.tileRow = row - 1;
                    this.frameIndex = 9;
                    this.pendingExit = true;
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                    return;
                }
                if (tileNext == this.targetTile) {
                    this.tileRow = row + 1;
                    this.frameIndex = 9;
                    this.pendingExit = true;
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                    return;
                }
                // Reaching frame 8 with no landing in any of the three rows turns the jump into a
                // fall in state 14.
                if (this.frameIndex == 8 && tileHere != this.targetTile
                        && tilePrev != this.targetTile && tileNext != this.targetTile) {
                    this.frameIndex = 0;
                    this.state = 14;
                    return;
                }
            }
            // Without a landing the frame advances, and running past frame 9 also ends in state 0.
            ++this.frameIndex;
            if (this.frameIndex > 9) {
                this.state = 0;
                this.frameIndex = 0;
            }
            return;
        // Frames 1 and 2 move the camera up by jumpStep and frames 6 and 7 move it down by the
        // same amount; enemies are activated when frameIndex first becomes 1, and the row has 15
        // frames.
        case 11:
            if (this.frameIndex == 1 || this.frameIndex == 2) {
                this.game.moveCameraUp(this.jumpStep);
            } else if (this.frameIndex == 6 || this.frameIndex == 7) {
                this.game.moveCameraDown(this.jumpStep);
            }
            ++this.frameIndex;
            if (this.frameIndex == 1) {
                this.game.activateVisibleEnemies();
            }
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Enemies are activated on the first tick, then the ten frames play out and the figure
        // returns to idle.
        case 12:
            ++this.frameIndex;
            if (this.frameIndex == 1) {
                this.game.activateVisibleEnemies();
            }
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Enemies are activated on the tick that starts at frame 1, the second tick. The figure
        // moves like a runner while the eight frames play, but unlike state 1 it returns to idle
        // when the row ends.
        case 13:
            if (this.frameIndex == 1) {
                this.game.activateVisibleEnemies();
            }
            if (this.game.onGroundTile()) {
                if (this.facing == 0) {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                        this.state = 0;
                    }
                    if (this.posX < this.homeX) {
                        this.moveRight(this.moveStep);
                    } else {
                        this.game.moveCameraRight(this.moveStep);
                    }
                } else {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                        this.state = 0;
                    }
                    if (this.posX > this.screenWidth - this.homeX) {
                        this.moveLeft(this.moveStep);
                    } else {
                        this.game.moveCameraLeft(this.moveStep);
                    }
                }
            } else if (this.game.canStepForward()) {
                if (this.facing == 0) {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                        this.state = 0;
                    }
                    if (this.posX < this.homeX) {
                        this.moveRight(this.moveStep);
                    } else {
                        this.game.moveCameraRight(this.moveStep);
                    }
                } else {
                    ++this.frameIndex;
                    if (this.frameIndex >= stateFrames[this.state].length) {
                        this.frameIndex = 0;
                        this.state = 0;
                    }
                    if (this.posX > this.screenWidth - this.homeX) {
                        this.moveLeft(this.moveStep);
                    } else {
                        this.game.moveCameraLeft(this.moveStep);
                    }
                }
                // As in state 1, the step is taken first and then the figure switches to a fall at
                // frame 0.
                this.frameIndex = 0;
                this.state = 14;
            } else {
                ++this.frameIndex;
                if (this.frameIndex >= stateFrames[this.state].length) {
                    this.frameIndex = 0;
                    this.state = 0;
                }
            }
            return;
        // Falling: while frameIndex is not 1, each tick moves the camera down by jumpStep and
        // checks the current and previous rows. A match snaps posY and sets frameIndex to 1, which
        // both marks the landing and shows the landing pose; the next tick picks running or idle.
        case 14:
            if (this.frameIndex != 1) {
                this.game.moveCameraDown(this.jumpStep);
                int row = (this.game.cameraY + this.posY) / this.tileSize;
                int col = (this.game.cameraX + this.posX) / this.tileSize;
                int tileHere = this.game.map.getCollision(row, col);
                int tilePrev = this.game.map.getCollision(row - 1, col);
                if (tileHere == this.targetTile) {
                    this.tileRow = row;
                    this.frameIndex = 1;
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                    return;
                }
                if (tilePrev == this.targetTile) {
                    this.tileRow = row - 1;
                    this.frameIndex = 1;
                    this.posY = this.posY + this.tileRow * this.tileSize + this.tileSize / 2
                                - (this.game.cameraY + this.posY);
                }
                return;
            }
            if ((this.facing == 0 && this.game.keyRight) || (this.facing == 1 && this.game.keyLeft)) {
                this.state = 1;
            } else {
                this.state = 0;
            }
            this.frameIndex = 0;
            return;
        // Held at frame 0; startAction leads to state 17, startJump to state 0 with phase 1, and
        // faceRight or faceLeft to state 1 or -1.
        case 15:
            this.frameIndex = 0;
            return;
        // Plays its four frames, with the head overlay on each, then returns to idle.
        case 16:
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 0;
            }
            return;
        // Strike from state 15: the hit check runs on frame 0 and the three frames end back in
        // state 15 rather than state 0.
        case 17:
            if (this.frameIndex == 0) {
                this.game.checkEnemyHits(this.effectSize, this.effectDelay);
            }
            ++this.frameIndex;
            if (this.frameIndex >= stateFrames[this.state].length) {
                this.frameIndex = 0;
                this.state = 15;
            }
        default:
            return;
        }
    }

    // ===================================================
    // Сброс фазы вертикального движения
    // ===================================================
    public void resetPhase() {
        // In states 0 and 15 phase goes back to 0 (state 0 by falling through into default); a
        // running figure also stops and goes idle. Other states keep their phase.
        switch (this.state) {
        case 0:
            this.phase = 0;
        default:
            return;
        case 1:
            this.state = 0;
            this.frameIndex = 0;
            this.phase = 0;
            return;
        case 15:
            this.phase = 0;
            return;
        }
    }

    // ===================================================
    // Начать действие (атака)
    // ===================================================
    public void startAction() {
        // From idle this starts strike state 3 and sets homeY back to restY, then falls through
        // into default; from state 15 it starts strike state 17. Other states ignore it, so
        // presses during an action are dropped.
        switch (this.state) {
        case 0:
            this.state = 3;
            this.frameIndex = 0;
            this.homeY = this.restY;
        default:
            return;
        case 15:
            this.state = 17;
            this.frameIndex = 0;
            return;
        }
    }

    // ===================================================
    // Запустить комбо-атаку
    // ===================================================
    public void triggerCombo() {
        // Only idle with comboCount exactly 5 starts a combo: weaponType 1 leads to state 12, 2 to
        // 8, 3 to 7, 4 to 13 and 5 to 11, and the count is spent. weaponType 0 or any other value
        // keeps the count.
        switch (this.state) {
        case 0:
            if (this.comboCount == 5) {
                switch (this.weaponType) {
                case 1:
                    this.state = 12;
                    this.frameIndex = 0;
                    this.comboCount = 0;
                    return;
                case 2:
                    this.state = 8;
                    this.frameIndex = 0;
                    this.comboCount = 0;
                    return;
                case 3:
                    this.state = 7;
                    this.frameIndex = 0;
                    this.comboCount = 0;
                    return;
                case 4:
                    this.state = 13;
                    this.frameIndex = 0;
                    this.comboCount = 0;
                    return;
                case 5:
                    this.state = 11;
                    this.frameIndex = 0;
                    this.comboCount = 0;
                    return;
                default:
                    return;
                }
            }
            return;
        default:
            return;
        }
    }

    // ===================================================
    // Развернуть вправо
    // ===================================================
    public void faceRight() {
        // In states 0 and 15: when already facing right, running starts at once with one step;
        // otherwise the figure turns, speedTimer is reset to 12 and state -1 plays the turn. The
        // case then falls through into default and returns.
        switch (this.state) {
        case 0:
        case 15:
            if (this.facing == 0) {
                this.frameIndex = 0;
                this.state = 1;
                if (this.game.onGroundTile()) {
                    if (this.posX < this.homeX) {
                        this.moveRight(this.moveStep);
                    } else {
                        this.game.moveCameraRight(this.moveStep);
                    }
                }
            } else {
                this.facing = 0;
                this.speedTimer = 12;
                this.state = -1;
                this.frameIndex = 0;
            }
        default:
            return;
        case 9:
            // Pressing the facing direction in state 9 calls chain.decrementPhase(); the opposite
            // direction only turns and resets speedTimer.
            if (this.facing == 0) {
                // In state 9, chain must be set: state 0 clears it to null and nothing here sets
                // it.
                this.chain.decrementPhase();
            } else {
                this.facing = 0;
                this.speedTimer = 12;
            }
            return;
        case 10:
            // A turn in mid-jump changes facing but not state, so update's horizontal push then
            // follows the key for the new facing.
            if (this.facing != 0) {
                this.facing = 0;
                this.speedTimer = 12;
            }
            return;
        }
    }

    // ===================================================
    // Развернуть влево
    // ===================================================
    public void faceLeft() {
        // Same rules as faceRight with facing 1 and the screenWidth - homeX threshold for moving
        // the figure rather than the camera.
        switch (this.state) {
        case 0:
        case 15:
            if (this.facing == 1) {
                this.frameIndex = 0;
                this.state = 1;
                if (this.game.onGroundTile()) {
                    if (this.posX > this.screenWidth - this.homeX) {
                        this.moveLeft(this.moveStep);
                    } else {
                        this.game.moveCameraLeft(this.moveStep);
                    }
                }
            } else {
                this.facing = 1;
                this.speedTimer = 12;
                this.state = -1;
                this.frameIndex = 0;
            }
        default:
            return;
        case 9:
            if (this.facing == 1) {
                this.chain.decrementPhase();
            } else {
                this.facing = 1;
                this.speedTimer = 12;
            }
            return;
        case 10:
            if (this.facing != 1) {
                this.facing = 1;
                this.speedTimer = 12;
            }
            return;
        }
    }

    // ===================================================
    // Начать прыжок
    // ===================================================
    public void startJump() {
        // From idle a jump starts only when phase is 0. From state 9 chain.state is set to 2 and
        // the jump starts at frame 3, leaving one rising frame. From state 15 the figure goes idle
        // with phase 1, so updateMovement heads for jumpY, and homeY goes back to restY.
        switch (this.state) {
        case 0:
            if (this.phase == 0) {
                this.frameIndex = 0;
                this.state = 10;
            }
            return;
        case 9:
            if (this.phase == 0) {
                this.chain.state = 2;
                this.state = 10;
                this.frameIndex = 3;
            }
            return;
        case 15:
            this.state = 0;
            this.frameIndex = 0;
            this.phase = 1;
            this.homeY = this.restY;
        default:
            return;
        }
    }

    // ===================================================
    // Начать падение
    // ===================================================
    public void startFall() {
        // From idle this enters state 15 and sets homeY to fallY; a second call while in state 15
        // sets phase 2, so updateMovement heads for crouchY.
        switch (this.state) {
        case 0:
            this.frameIndex = 0;
            this.state = 15;
            this.homeY = this.fallY;
            return;
        case 15:
            this.phase = 2;
        default:
            return;
        }
    }

    // ===================================================
    // Движение: вниз, вправо, влево, вверх
    // ===================================================
    public void moveDown(int amount) {
        // The lower bound is screenHeight - minX, which is screenHeight + 40. Reaching it kills the
        // character and pauses the game.
        if (this.posY >= this.screenHeight - this.minX) {
            this.posY = this.screenHeight - this.minX;
            this.game.paused = true;
            this.frameIndex = 0;
            this.state = 6;
        } else {
            this.posY += amount;
        }
    }

    /**
     * Adds amount while posX is below screenWidth - edgeMargin; once posX has reached that bound
     * it is pinned there.
     */
    public void moveRight(int amount) {
        if (this.posX >= this.screenWidth - this.edgeMargin) {
            this.posX = this.screenWidth - this.edgeMargin;
        } else {
            this.posX += amount;
        }
    }

    /**
     * Subtracts amount while posX is above edgeMargin; once posX has reached edgeMargin it is
     * pinned there.
     */
    public void moveLeft(int amount) {
        if (this.posX <= this.edgeMargin) {
            this.posX = this.edgeMargin;
        } else {
            this.posX -= amount;
        }
    }

    /**
     * Subtracts amount while posY is above minX and pins it at minX after that, so posY can go 40
     * pixels above the top of the screen.
     */
    public void moveUp(int amount) {
        if (this.posY <= this.minX) {
            this.posY = this.minX;
        } else {
            this.posY -= amount;
        }
    }

    // ===================================================
    // Корректировка позиции Y
    // ===================================================
    public void addY(int amount) {
        this.posY += amount;
    }

    /**
     * Moves up with no bound, unlike moveUp; addY is the matching downward shift.
     */
    public void liftY(int amount) {
        this.posY -= amount;
    }
}

/*
 * Controls one tiger enemy through a five-state loop driven by update: idle, chase, attack, hit
 * and die, numbered 0 to 4. The constructor sets stats, sheet rectangles and per-state frame lists
 * for type 1. Each state handler steps frame through stateFrames[state] and picks the next state
 * from the player's map-space distance, row and idle status. Horizontal positions are compared in
 * map pixels by adding game.cameraX to player.posX. Damage to the player is applied as an attack
 * starts, and the tiger leaves game.enemies when its death frames end.
 */
import javax.microedition.lcdui.Image;

/**
 * Only type 1 is configured here; other types keep the fields as the superclass constructor left
 * them.
 */
public class Tiger extends Enemy
{
    public Tiger(HaiDaoGameCanvas g, PlayerCharacter p, int tileRow, int tileCol, Image sheet, int type)
    {
        super(g, p, tileRow, tileCol, sheet, type);

        switch (type)
        {
            case 1: {
                this.facing = 0;
                this.attackType = 3;
                // With health 100, two onHit calls leave 25. attackRange 110 is below detectRange
                // 150, which leaves a band in which idleState chases instead of attacking.
                this.health = 100;
                this.effect = 15;
                this.attackRange = 110;
                this.detectRange = 150;
                this.moveSpeed = 7;
                this.offsetX = 10;
                this.offsetY = 45;
                this.visibleMarginX = 100;
                this.visibleMarginY = 60;
                this.type = type;
                this.state = 0;

                // Eight x, y, width, height rectangles in the sheet; the y values follow on from
                // the heights above them, for example 0, 49, 97, 145 in the first column.
                this.sheetRects = new int[][]{
                        {0, 0, 149, 49},
                        {0, 49, 149, 48},
                        {0, 97, 149, 48},
                        {0, 145, 149, 50},
                        {149, 0, 131, 47},
                        {149, 47, 136, 48},
                        {149, 97, 141, 29},
                        {149, 126, 146, 50},
                };
                // One entry per animation frame, each a single part of three numbers; the first
                // numbers run 1 to 8, as many as the rectangles.
                this.frameParts = new int[][][]{
                        {{1, -50, 1}},
                        {{2, -50, 2}},
                        {{3, -50, 2}},
                        {{4, -50, 0}},
                        {{5, -50, 3}},
                        {{6, -38, 1}},
                        {{7, -50, 21}},
                        {{8, -46, 0}},

                };
                // frame sequences per state: idle, chase, attack, hit, die
                this.stateFrames = new int[][]{
                        {1},
                        {1, 2, 1, 3},
                        {6, 4, 8},
                        {5, 5},
                        {7, 7},
                };
                break;
            }
        }
    }

    /**
     * One state handler runs per call. frame indexes stateFrames[state], whose rows have 1, 4, 3,
     * 2 and 2 entries, so an attack lasts three calls and a hit or a death two. A state outside 0
     * to 4 does nothing.
     */
    public void update()
    {
        switch (this.state)
        {
            case 0: {
                this.idleState();
                break;
            }
            case 1: {
                this.chasePlayer();
                break;
            }
            case 2: {
                this.attackAnimate();
                break;
            }
            case 3: {
                this.hitAnimate();
                break;
            }
            case 4: {
                this.dieAnimate();
                break;
            }
        }
    }

    /**
     * Integer halving: 100 becomes 50 and 1 becomes 0; unlike takeDamage, this never switches to
     * state 4.
     */
    public void onHit()
    {
        this.health = this.health / 2;
        this.state = 3;
        this.frame = 0;
    }

    /**
     * True only when the adjacent tile in the facing direction has the collision value
     * player.targetTile and posX is inside the walk limits; facing 0 looks at tileCol + 1,
     * otherwise at tileCol - 1.
     */
    public boolean hasGroundAhead()
    {
        boolean hasGround = false;
        if (this.facing == 0)
        { // facing right
            if (this.game.map.getCollision(this.tileRow, this.tileCol + 1) == this.player.targetTile)
            {
                // The right limit is mapCols * tileSize minus edgeMargin, where walkRight clamps.
                if (this.posX <= this.game.map.mapCols * this.game.tileSize - this.edgeMargin)
                {
                    hasGround = true;
                }
            }
        }
        else
        { // facing left
            if (this.game.map.getCollision(this.tileRow, this.tileCol - 1) == this.player.targetTile)
            {
                // The left limit is strict, so posX must exceed edgeMargin, while on the right
                // posX may equal the limit.
                if (this.posX > this.edgeMargin)
                {
                    hasGround = true;
                }
            }
        }
        return hasGround;
    }

    /**
     * Moves right by speed unless posX is already at or past the right limit; in that case posX is
     * clamped, the tiger faces left and goes idle. posX can pass the limit by less than speed for
     * one call before the next call clamps it.
     */
    public void walkRight(int speed)
    {
        if (this.posX >= this.game.map.mapCols * this.game.tileSize - this.edgeMargin)
        {
            this.posX = this.game.map.mapCols * this.game.tileSize - this.edgeMargin;
            this.facing = 1;
            this.state = 0;
            this.frame = 0;
        }
        else
        {
            this.posX += speed;
        }
    }

    /**
     * Mirrors walkRight at edgeMargin, but facing is toggled rather than set, so from facing 1 it
     * becomes 0.
     */
    public void walkLeft(int speed)
    {
        if (this.posX <= this.edgeMargin)
        {
            this.posX = this.edgeMargin;
            this.facing = this.facing == 0 ? 1 : 0;
            this.state = 0;
            this.frame = 0;
        }
        else
        {
            this.posX -= speed;
        }
    }

    /**
     * Each call moves one step if hasGroundAhead, advances the chase frames, then tries an attack;
     * without ground ahead the tiger drops to idle without turning.
     */
    public void chasePlayer()
    {
        if (this.hasGroundAhead())
        { // path ahead is walkable
            // keep moving
            if (this.facing == 0)
            { // facing right
                this.walkRight(this.moveSpeed);
            }
            else
            { // facing left
                this.walkLeft(this.moveSpeed);
            }

            // After the four chase frames the cycle restarts, and randomInt(2) returning 1 ends
            // the chase; the attack check below can still switch to state 2 in the same call.
            this.frame += 1;
            if (this.frame >= this.stateFrames[this.state].length)
            {
                this.frame = 0;
                if (this.game.randomInt(2) == 1)
                {
                    this.state = 0;
                    this.frame = 0;
                }
            }
            // check if player is in range
            if (this.isPlayerInRange())
            {
                // check attack action
                int playerX = this.player.posX + this.game.cameraX;
                boolean attack = false;
                if (this.posX > playerX)
                { // player is on the left
                    if ((this.posX - playerX) < this.attackRange)
                    {
                        // player must be on the same row and idle
                        if (this.player.tileRow == this.tileRow && this.player.isIdle())
                        {
                            if (this.game.randomInt(3) == 0)
                            {
                                attack = true;
                            }
                            if (attack)
                            {
                                // The player is hurt at once, before the attack frames play;
                                // attackAnimate only plays them out.
                                this.player.hurt(this.effect, this.attackType);
                                this.facing = 1;
                                this.state = 2;
                                this.frame = 0;
                            }
                        }
                    }
                }
                else if (this.posX < playerX)
                { // player is on the right
                    if ((playerX - this.posX) < this.attackRange)
                    {
                        // player must be on the same row and idle
                        if (this.player.tileRow == this.tileRow && this.player.isIdle())
                        {
                            if (this.game.randomInt(3) == 0)
                            {
                                attack = true;
                            }
                            if (attack)
                            {
                                this.player.hurt(this.effect, this.attackType);
                                this.facing = 0;
                                this.state = 2;
                                this.frame = 0;
                            }
                        }
                    }
                }
                else
                { // equal x, only check which row
                    if (this.player.tileRow == this.tileRow && this.player.isIdle())
                    {
                        if (this.game.randomInt(3) == 0)
                        {
                            attack = true;
                        }
                        if (attack)
                        {
                            this.player.hurt(this.effect, this.attackType);
                            this.state = 2; // stay where it is
                            this.frame = 0;
                        }
                    }
                }
            }
        }
        else
        {
            // stop moving and just stay put
            // facing is left unchanged
            this.state = 0;
            this.frame = 0;
        }
    }

    /**
     * Plays the two hit frames, then returns to idle.
     */
    public void hitAnimate()
    {
        this.frame += 1;
        if (this.frame >= this.stateFrames[this.state].length)
        {
            this.state = 0;
            this.frame = 0;
        }
    }

    /**
     * After the two death frames the tiger removes itself from game.enemies; state is reset to 0
     * first, so a caller still holding it sees an idle tiger.
     */
    public void dieAnimate()
    {
        this.frame += 1;
        if (this.frame >= this.stateFrames[this.state].length)
        {
            this.state = 0;
            this.frame = 0;
            this.game.enemies.removeElement(this);
        }
    }

    /**
     * After the three attack frames the tiger returns to idle; no damage is dealt here.
     */
    public void attackAnimate()
    {
        this.frame += 1;
        if (this.frame >= this.stateFrames[this.state].length)
        {
            this.state = 0;
            this.frame = 0;
        }
    }

    /**
     * For example, posX 400 and a player map x of 260 give distance 140, inside detectRange 150; a
     * player in another row or not idle is never in range.
     */
    public boolean isPlayerInRange()
    {
        boolean inRange = false;
        if (Math.abs(this.posX - (this.player.posX + this.game.cameraX)) < this.detectRange && this.player.tileRow == this.tileRow && this.player.isIdle())
        {
            inRange = true;
        }
        return inRange;
    }

    /**
     * With a single idle frame, frame returns to 0 on every call.
     */
    public void idleState()
    {
        this.frame += 1;
        if (this.frame >= this.stateFrames[this.state].length)
        {
            this.frame = 0;
        }
        // check if player is in detect range
        if (this.isPlayerInRange())
        {
            // only in attack range will attack
            boolean attack = false;
            int playerX = this.player.posX + this.game.cameraX;
            if (this.posX > playerX)
            { // player is on the left
                // Beyond attackRange but inside detectRange, 110 to 149 pixels, the tiger turns
                // and starts chasing; closer than that, it may attack.
                if ((this.posX - playerX) >= this.attackRange)
                {
                    // move to chase init
                    this.facing = 1; // to left
                    this.state = 1;
                    this.frame = 0;
                }
                else
                {
                    // player must be on the same row and idle
                    if (this.player.tileRow == this.tileRow && this.player.isIdle())
                    {
                        if (this.game.randomInt(3) == 0)
                        {
                            attack = true;
                        }
                        if (attack)
                        {
                            this.player.hurt(this.effect, this.attackType);
                            this.facing = 1;
                            this.state = 2;
                            this.frame = 0;
                        }
                    }
                }
            }
            else if (this.posX < playerX)
            { // player is on the right
                if ((playerX - this.posX) >= this.attackRange)
                {
                    // move to chase init
                    this.facing = 0; // to right
                    this.state = 1;
                    this.frame = 0;
                }
                else
                {
                    // player must be on the same row and idle
                    if (this.player.tileRow == this.tileRow && this.player.isIdle())
                    {
                        if (this.game.randomInt(3) == 0)
                        {
                            attack = true;
                        }
                        if (attack)
                        {
                            this.player.hurt(this.effect, this.attackType);
                            this.facing = 0;
                            this.state = 2;
                            this.frame = 0;
                        }
                    }
                }
            }
            else
            { // equal x, pick a random direction to move
                // A player at exactly the same x gives no direction, so one is drawn at random.
                if (this.game.randomInt(2) == 0)
                {
                    this.facing = 0;
                    this.state = 1; // move
                    this.frame = 0;
                }
                else
                {
                    this.facing = 1;
                    this.state = 1; // move
                    this.frame = 0;
                }
            }
        }
        else
        {
            // walk back toward the home column
            if (this.tileCol > this.homeCol)
            {
                this.facing = 1;
                this.state = 1; // move
                this.frame = 0;
            }
            else if (this.tileCol < this.homeCol)
            {
                this.facing = 0;
                this.state = 1; // move
                this.frame = 0;
            }
            else
            {
                this.state = 0;
                this.frame = 0;
            }
        }
    }

    /**
     * Turns toward the player, facing left when the player is to the left or at the same x.
     * Returns true when the player is within attackRange on the same row and idle; it does not
     * hurt the player.
     */
    public boolean facePlayerAndCheckHit()
    {
        boolean hit = false;
        // face the player
        int distance = this.posX - (this.player.posX + this.game.cameraX);
        if (distance >= 0)
        {
            this.facing = 1;
        }
        else
        {
            this.facing = 0;
        }
        // if player is within attack range
        if (Math.abs(distance) < this.attackRange && this.player.tileRow == this.tileRow && this.player.isIdle())
        {
            hit = true;
        }
        return hit;
    }

    /**
     * Enters the hit state first, then scales damage with game.applyTypeBonus using this tiger's
     * attackType and the player's weaponType. Health at or below 0 is clamped to 0 and state 4
     * replaces the hit state, so dieAnimate runs next.
     */
    public void takeDamage(int damage, int attackType)
    {
        this.state = 3;
        this.frame = 0;
        damage = this.game.applyTypeBonus(damage, this.attackType, this.player.weaponType);
        this.health -= damage;
        if (this.health <= 0)
        {
            this.health = 0;
            this.state = 4;
        }
    }
}

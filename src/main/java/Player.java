/**
 * Moves the player through the level one update(keys) call at a time, driven by state. Standing
 * reads the key bits and may take a walk step, start a jump or start a sideways jump. Jumping
 * follows SPEED_TABLE phase by phase, and falling drops 8 pixels a call until ground is found.
 * Ground is a visible tile two rows below y in either of the two columns the sprite spans, and
 * walls are yellow tiles. update returns the last event set during the call, and landing from a
 * fall with fallDistance of FALL_LIMIT or more kills the player.
 */
public final class Player extends Sprite
{
	
	/* ------------------------------------------------------- */
	
	public static final int STATE_STAND = 0;
	public static final int STATE_JUMP = 1;
	public static final int STATE_JUMP_LEFT = 2;
	public static final int STATE_JUMP_RIGHT = 3;
	public static final int STATE_FALL = 4;
	public static final int STATE_DEAD = 5;
	
	/* ------------------------------------------------------- */
	
	public static final int NO_EVENT = -1;
	public static final int EVENT_JUMP = 0;
	public static final int EVENT_FALLING = 1;
	public static final int EVENT_HURT = 2;
	
	/* ------------------------------------------------------- */
	
	public static final boolean FLAG_OFF = false;
	public static final boolean FLAG_ON = true;
	
	/* ------------------------------------------------------- */
	
	public static final int SPRITE_HEIGHT = 20;
	public static final int SPRITE_WIDTH = 32;
	/**
	 * Also the horizontal distance of each step in moveLeft and moveRight.
	 */
	public static final int JUMP_STEP = 4;
	
	/* ------------------------------------------------------- */
	
	public static final int[] SPEED_TABLE;
	public static final int FALL_LIMIT = 64;
	/**
	 * Clears the low four bits, snapping y to a tile top: 45 & 0xfff0 is 32.
	 */
	public static final int TILE_MASK = 0xfff0;
	
	static
	{
		// The table holds -8, -8, -6, -6, -4, -4, -2, -2, 0, 0, 2, 2, 4, 4, 6, 6, 8, 8; it sums to
		// zero, so an unblocked jump rises 40 pixels and comes back to its start height.
		SPEED_TABLE = new int[18];
		SPEED_TABLE[0] = -JUMP_STEP * 2;
		SPEED_TABLE[1] = -JUMP_STEP * 2;
		SPEED_TABLE[2] = -JUMP_STEP + -(JUMP_STEP / 2);
		SPEED_TABLE[3] = -JUMP_STEP + -(JUMP_STEP / 2);
		SPEED_TABLE[4] = -JUMP_STEP;
		SPEED_TABLE[5] = -JUMP_STEP;
		SPEED_TABLE[6] = -(JUMP_STEP / 2);
		SPEED_TABLE[7] = -(JUMP_STEP / 2);
		SPEED_TABLE[8] = 0;
		SPEED_TABLE[9] = 0;
		SPEED_TABLE[10] = JUMP_STEP / 2;
		SPEED_TABLE[11] = JUMP_STEP / 2;
		SPEED_TABLE[12] = JUMP_STEP;
		SPEED_TABLE[13] = JUMP_STEP;
		SPEED_TABLE[14] = JUMP_STEP + (JUMP_STEP / 2);
		SPEED_TABLE[15] = JUMP_STEP + (JUMP_STEP / 2);
		SPEED_TABLE[16] = JUMP_STEP * 2;
		SPEED_TABLE[17] = JUMP_STEP * 2;
	}
	
	/* ------------------------------------------------------- */
	
	private final Level level;
	
	/* ------------------------------------------------------- */
	
	private int event;
	/**
	 * Index into SPEED_TABLE, 0 to 17, for the jump step applied next.
	 */
	public int jumpPhase;
	public int state;
	public boolean facingRight;
	public int fallDistance;
	
	/* ------------------------------------------------------- */
	
	private final int startX;
	private final int startY;
	private final boolean startFacingRight;
	
	/* ------------------------------------------------------- */
	
	private final int pixelsPerFrame;
	
	/* ------------------------------------------------------- */
	
	public Player(Level level, TileSheetBank bank, int index, int startX, int startY, boolean facingRight)
	{
		super(bank, index);
		event = NO_EVENT;
		startFacingRight = facingRight;
		this.startX = startX;
		this.startY = startY;
		this.level = level;
		// sheet.rows must be 1 to 16, or pixelsPerFrame is zero and updateFrame divides by it.
		pixelsPerFrame = 16 / sheet.rows;
		reset();
	}
	
	/* ------------------------------------------------------- */
	
	public void reset()
	{
		jumpPhase = 0;
		state = STATE_STAND;
		facingRight = startFacingRight;
		fallDistance = 0;
		x = startX;
		y = startY;
		updateFrame();
	}
	
	/* ------------------------------------------------------- */
	
	public void updateFrame()
	{
		if (!facingRight)
		{
			row = 1;
		}
		else
		{
			row = 0;
		}
		frame = (x % 16) / pixelsPerFrame;
	}
	
	/* ------------------------------------------------------- */
	
	public int update(int keys)
	{
		// Cleared on every call, so the returned value only reports what happened during this
		// call.
		event = NO_EVENT;
		
		/* Check whether the player is in a tile that kills */
		{
			// Checked before the state logic; once the state is STATE_DEAD, the standing block is
			// skipped and the switch does nothing.
			int tileX = x / 16;
			int tileY = y / 16;
			if (level.touchesDeadly(tileX, tileY))
			{
				state = STATE_DEAD;
				event = EVENT_HURT;
			}
		}
		
		if (state == STATE_STAND)
		{
			int tileX = x / 16;
			int tileY = y / 16;
			
			// May switch to STATE_FALL, in which case the switch below already runs fall() during
			// this call.
			checkLanding();
			
			Tile left = level.getTile(tileX, tileY + 2);
			Tile right = level.getTile(tileX + 1, tileY + 2);
			
			boolean onConveyor = false;
			boolean direction = false;
			if (left.isMagenta())
			{
				onConveyor = true;
				// Any tile that reports isMagenta must be a Cycler, or this cast throws
				// ClassCastException.
				direction = (((Cycler) left).forward);
			}
			else
			{
				if (right.isMagenta())
				{
					onConveyor = true;
					direction = (((Cycler) right).forward);
				}
			}
			
			if (onConveyor)
			{
				// A Cycler underfoot pushes the player: with no direction key held, or facingRight
				// equal to its direction, the keys become one direction bit. The jump bit is kept,
				// so a jump still combines with the push.
				if ((facingRight == direction) || ((keys & 3) == 0))
				{
					if (!direction)
					{
						// Facing left on a backward Cycler, keys 6 become (6 & 0xfd) | 1 = 5, a
						// jump to the left.
						keys = (keys & 0xfd) | 1;
					}
					else
					{
						keys = (keys & 0xfe) | 2;
					}
				}
			}
			
			level.updateTile(tileX, tileY + 2);
			level.updateTile(tileX + 1, tileY + 2);
		}
		
		switch (state)
		{
			case STATE_STAND:
				/* Resting; key bits: 1 = left, 2 = right, 4 = jump */
				
				switch (keys)
				{
					// keys must match one of these values exactly; 3 (left and right) or 7 reaches
					// the default case and the player stands still.
					case 1:
						moveLeft();
						fallDistance = 0;
						break;
					case 2:
						moveRight();
						fallDistance = 0;
						break;
					case 4:
						state = STATE_JUMP;
						jumpPhase = 0;
						fallDistance = 0;
						// Called at once, so the first rise of 8 pixels happens in the same call
						// that starts the jump.
						advanceJump();
						break;
					// Jumps left when facingRight is false, otherwise turns and jumps in place;
					// case 6 mirrors this.
					case 5:
						if (!facingRight)
						{
							state = STATE_JUMP_LEFT;
							jumpPhase = 0;
							fallDistance = 0;
							moveLeft();
							advanceJump();
						}
						else
						{
							facingRight = false;
							state = STATE_JUMP;
							jumpPhase = 0;
							fallDistance = 0;
							advanceJump();
						}
						break;
					case 6:
						if (facingRight)
						{
							state = STATE_JUMP_RIGHT;
							jumpPhase = 0;
							fallDistance = 0;
							moveRight();
							advanceJump();
						}
						else
						{
							facingRight = true;
							state = STATE_JUMP;
							jumpPhase = 0;
							fallDistance = 0;
							advanceJump();
						}
						break;
					default:
						/* Standing still */
						fallDistance = 0;
						break;
				}
				break;
			case STATE_JUMP:
				/* Jumping in place */
				
				advanceJump();
				break;
			case STATE_JUMP_LEFT:
				/* Jumping to the left */
				
				moveLeft();
				advanceJump();
				break;
			case STATE_JUMP_RIGHT:
				/* Jumping to the right */
				
				moveRight();
				advanceJump();
				break;
			case STATE_FALL:
				/* Falling down */
				
				fall();
				break;
			case STATE_DEAD:
				break;
		}
		
		return event;
	}
	
	/* ------------------------------------------------------- */
	
	private void moveLeft()
	{
		// A press against the current facing only flips facingRight; the step comes on a later
		// call. A blocked step is undone, checking up to three rows the sprite spans: y 24 checks
		// rows 1, 2 and 3.
		if (facingRight)
		{
			facingRight = false;
		}
		else
		{
			x -= JUMP_STEP;
			
			/* Check collision */
			int tileX = x / 16;
			int tileY = y / 16;
			if ((level.getTile(tileX, tileY).isYellow()) || (level.getTile(tileX, tileY + 1).isYellow()) || (level.getTile(tileX, (y + 8) / 16 + 1).isYellow()))
			{
				x += JUMP_STEP;
			}
		}
	}
	
	/* ------------------------------------------------------- */
	
	private void moveRight()
	{
		// Mirrors moveLeft but tests the column right of the sprite: a step from x 28 to 32 checks
		// column 3.
		if (!facingRight)
		{
			facingRight = true;
		}
		else
		{
			x += JUMP_STEP;
			
			/* Check collision */
			int tileX = (x / 16) + 1;
			int tileY = y / 16;
			if ((level.getTile(tileX, tileY).isYellow()) || (level.getTile(tileX, tileY + 1).isYellow()) || (level.getTile(tileX, (y + 8) / 16 + 1).isYellow()))
			{
				x -= JUMP_STEP;
			}
		}
	}
	
	/* ------------------------------------------------------- */
	
	private void advanceJump()
	{
		// The step is applied before the checks below, so they test the new position.
		y = y + SPEED_TABLE[jumpPhase];
		
		/* Start of the jump */
		if (jumpPhase == 0)
		{
			event = EVENT_JUMP;
		}
		
		/* The player starts descending */
		if (jumpPhase == 10)
		{
			event = EVENT_FALLING;
		}
		
		/* Check whether the player hit a block above while rising. */
		if (jumpPhase < 8)
		{
			int tileX = x / 16;
			int tileY = y / 16;
			if ((level.getTile(tileX, tileY).isYellow()) || (level.getTile(tileX + 1, tileY).isYellow()))
			{
				event = EVENT_FALLING;
				state = STATE_FALL;
				
				// Addition binds before &, so this is (y + 8) & TILE_MASK: y 21 gives 16, dropping
				// the player below the blocking tile.
				y = y + SPEED_TABLE[17] & TILE_MASK;
			}
		}
		
		/* Check whether the player landed on ground while descending. */
		if (jumpPhase > 11)
		{
			// Landing is tested only from phase 12 on and only when y is a multiple of 8.
			if ((y & 7) == 0)
			{
				int tileX = x / 16;
				int tileY = (y / 16) + 2;
				
				if (level.getTile(tileX, tileY).isVisible() || level.getTile(tileX + 1, tileY).isVisible())
				{
					state = STATE_STAND;
					jumpPhase = 0;
					
					// Snaps to the tile top so the next standing checks see the ground two rows
					// below.
					y = y & TILE_MASK;
				}
			}
		}
		
		jumpPhase++;
		
		// After all 18 phases the jump ends, and checkLanding turns it into a fall when nothing is
		// underfoot.
		if (jumpPhase == 18)
		{
			state = STATE_STAND;
			jumpPhase = 0;
			checkLanding();
		}
		
		/* Keep checking whether the player is falling too far. */
		if (jumpPhase > 12)
		{
			// Adds the step just applied. The phase-17 step is never counted, because jumpPhase is
			// already back at 0, so a full jump adds 4 + 4 + 6 + 6 + 8 = 28.
			fallDistance += SPEED_TABLE[jumpPhase - 1];
		}
	}
	
	/* ------------------------------------------------------- */
	
	public void checkLanding()
	{
		int tileX = x / 16;
		int tileY = (y / 16) + 2;
		// Falls only when both tiles under the sprite are invisible; one supporting tile is enough
		// to stand.
		if (!level.getTile(tileX, tileY).isVisible() && !level.getTile(tileX + 1, tileY).isVisible())
		{
			event = EVENT_FALLING;
			state = STATE_FALL;
		}
	}
	
	/* ------------------------------------------------------- */
	
	private void fall()
	{
		y += SPEED_TABLE[17];
		
		int tileX = x / 16;
		int tileY = (y / 16) + 2;
		
		if (level.getTile(tileX, tileY).isVisible() || level.getTile(tileX + 1, tileY).isVisible())
		{
			y &= TILE_MASK;
			state = STATE_STAND;
			// Starting from zero, eight airborne calls of 8 pixels reach 64, so the landing after
			// them kills, while seven do not.
			if (fallDistance >= FALL_LIMIT)
			{
				event = EVENT_HURT;
				state = STATE_DEAD;
			}
			else
			{
				fallDistance = 0;
			}
		}
		else
		{
			fallDistance += SPEED_TABLE[17];
		}
	}
}

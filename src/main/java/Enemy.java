/*
 * Enemy state machine. ENTER drops an enemy from the sky, or walks it in 3 px a frame, until it
 * stands inside the camera view; it then becomes IDLE and alert. Alert enemies face the hero,
 * close in along x and z, and switch to ATTACK within reach. On one attack frame, hitReach and
 * hitPower are set for Collision. Collision calls hurt, which leads to HURT, to DOWN after
 * toughness hits in a row, or to DYING. DYING blinks for 10 frames, then frees the slot and
 * reports a kill to missionLog.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Enemy extends Slot {
	/**
	 * ENTER is kept apart at 20 from the other states, which run 0 to 6.
	 */
	static final int IDLE = 0, WALK = 1, ATTACK = 2, HURT = 3, CHASE = 4, DOWN = 5, DYING = 6, ENTER = 20;
	// per row: type, side (0 left, 1 right, 2 sky), mode (1 counted, 2 endless), count, x, y, z, hp,
	// boss (>= 0), camera x that starts it
	static int spawnStride = 10;
	static short[] spawnTable = {};
	/**
	 * One table per stage. Entry 0 is empty, the stage the tests load as the camp.
	 */
	static short[][] stageTables = { {},
			{ 0, 1, 1, 2, 0, 0, 150, 40, -1, 0, 1, 0, 1, 2, 0, 0, 200, 50, -1, 0, 1, 1, 1, 2, 0, 0, 180, 50, -1, 500,
					1, 2, 1, 2, 750, 0, 160, 50, -1, 850, 1, 1, 1, 2, 0, 0, 200, 50, -1, 1150, 0, 0, 1, 2, 0, 0, 140, 40, -1, 1450 },
			{ 1, 1, 2, 9, 0, 0, 180, 50, -1, 0, 1, 0, 2, 9, 0, 0, 140, 50, -1, 0 },
			{ 3, 1, 1, 3, 0, 0, 170, 30, -1, 0, 7, 0, 1, 2, 0, 0, 140, 40, -1, 0, 3, 1, 1, 3, 0, 0, 200, 30, -1, 500,
					3, 2, 1, 3, 750, 0, 160, 30, -1, 850, 7, 1, 1, 3, 0, 0, 190, 40, -1, 1150, 3, 0, 1, 3, 0, 0, 150, 30, -1, 1450 },
			{ 3, 1, 2, 9, 0, 0, 180, 30, -1, 0, 3, 0, 2, 9, 0, 0, 140, 30, -1, 0 },
			{ 2, 1, 1, 2, 0, 0, 170, 60, -1, 0, 6, 0, 1, 2, 0, 0, 150, 50, -1, 500, 2, 1, 1, 3, 0, 0, 200, 60, -1, 850,
					6, 2, 1, 2, 1050, 0, 160, 50, -1, 1150, 2, 1, 1, 2, 0, 0, 180, 60, -1, 1450 },
			{ 10, 1, 1, 1, 0, 0, 180, 400, 0, 0, 2, 0, 2, 9, 0, 0, 150, 60, -1, 0 },
			{ 1, 1, 2, 9, 0, 0, 180, 50, -1, 0, 9, 0, 2, 9, 0, 0, 150, 40, -1, 0, 1, 2, 2, 9, 120, 0, 200, 50, -1, 0 },
			{ 7, 1, 1, 3, 0, 0, 170, 40, -1, 0, 8, 0, 1, 2, 0, 0, 150, 70, -1, 500, 7, 2, 1, 3, 750, 0, 190, 40, -1, 850,
					8, 1, 1, 2, 0, 0, 170, 70, -1, 1150, 9, 0, 1, 3, 0, 0, 160, 40, -1, 1450 },
			{ 8, 1, 1, 3, 0, 0, 180, 70, -1, 0, 7, 0, 1, 3, 0, 0, 150, 40, -1, 0 },
			{ 5, 1, 1, 2, 0, 0, 170, 60, -1, 0, 0, 0, 1, 2, 0, 0, 150, 40, -1, 500, 5, 1, 1, 3, 0, 0, 200, 60, -1, 850,
					5, 2, 1, 2, 1050, 0, 160, 60, -1, 1150, 0, 1, 1, 3, 0, 0, 180, 40, -1, 1450 },
			{ 12, 1, 1, 1, 0, 0, 180, 500, 0, 0, 5, 0, 2, 9, 0, 0, 150, 60, -1, 0 },
			{ 4, 1, 1, 3, 0, 0, 170, 30, -1, 0, 6, 0, 1, 2, 0, 0, 150, 50, -1, 500, 4, 1, 1, 3, 0, 0, 200, 30, -1, 850,
					6, 2, 1, 2, 1050, 0, 160, 50, -1, 1150, 4, 0, 1, 3, 0, 0, 180, 30, -1, 1450 },
			{ 4, 1, 2, 9, 0, 0, 180, 30, -1, 0, 4, 0, 2, 9, 0, 0, 140, 30, -1, 0 },
			{ 0, 1, 1, 3, 0, 0, 170, 40, -1, 0, 2, 0, 1, 2, 0, 0, 150, 60, -1, 500, 0, 1, 1, 3, 0, 0, 200, 40, -1, 850,
					2, 2, 1, 2, 1050, 0, 160, 60, -1, 1150, 0, 0, 1, 3, 0, 0, 180, 40, -1, 1450 },
			{ 2, 1, 1, 3, 0, 0, 180, 60, -1, 0, 0, 0, 1, 3, 0, 0, 150, 40, -1, 0 },
			{ 9, 1, 1, 3, 0, 0, 170, 40, -1, 0, 1, 0, 1, 2, 0, 0, 150, 50, -1, 500, 9, 1, 1, 3, 0, 0, 200, 40, -1, 850,
					1, 2, 1, 2, 1050, 0, 160, 50, -1, 1150, 9, 0, 1, 3, 0, 0, 180, 40, -1, 1450 },
			{ 1, 1, 2, 9, 0, 0, 180, 50, -1, 0, 9, 0, 2, 9, 0, 0, 150, 40, -1, 0, 8, 2, 2, 9, 120, 0, 200, 70, -1, 0 },
			{ 8, 1, 1, 3, 0, 0, 170, 70, -1, 0, 6, 0, 1, 2, 0, 0, 150, 50, -1, 500, 8, 1, 1, 3, 0, 0, 200, 70, -1, 850,
					6, 2, 1, 2, 1050, 0, 160, 50, -1, 1150, 8, 0, 1, 3, 0, 0, 180, 70, -1, 1450 },
			{ 5, 1, 1, 3, 0, 0, 170, 60, -1, 0, 8, 0, 1, 2, 0, 0, 150, 70, -1, 500, 5, 1, 1, 3, 0, 0, 200, 60, -1, 850,
					8, 2, 1, 2, 1050, 0, 160, 70, -1, 1150, 5, 0, 1, 3, 0, 0, 180, 60, -1, 1450 },
			{ 12, 1, 1, 1, 0, 0, 180, 800, 0, 0, 8, 0, 2, 9, 0, 0, 150, 70, -1, 0 } };
	/**
	 * comboHits counts hits since the last knockdown or recovery and is compared with toughness.
	 * aiDelay is the number of alert frames left before the enemy acts again.
	 */
	int width, height, toughness, comboHits, aiDelay, faceDir;
	boolean isBoss, canAct, alert;
	// the strike of this frame, settled by Collision
	int hitReach, hitPower;
	private int hp, maxHp, attack, defense, state, timer, vy;
	private int[] target;

	static Image sheet(int type) {
		return resources.image("/enemy/E" + type + ".png");
	}

	int getHp() {
		return hp;
	}

	void setHp(int v) {
		hp = v;
	}

	int getMaxHp() {
		return maxHp;
	}

	void setMaxHp(int v) {
		maxHp = v;
	}

	void setAttack(int v) {
		attack = v;
	}

	void setDefense(int v) {
		defense = v;
	}

	void setActive(boolean a) {
		slotState = a ? 0 : -1;
	}

	/**
	 * The now flag is ignored here; only faceDir changes.
	 */
	void setFacing(int dir, boolean now) {
		faceDir = dir;
	}

	void setTarget(int[] t) {
		target = t;
	}

	void setAlert(boolean a) {
		alert = a;
	}

	/**
	 * Resets timer and vy, so any caller that needs a timer must set it after this call, as hurt
	 * does. canAct is false only in HURT and DOWN.
	 */
	void setState(int s) {
		state = s;
		timer = vy = 0;
		canAct = s != HURT && s != DOWN;
		// a new wave: the "go on" sign may show again once it is beaten
		if (s == ENTER)
			GameCanvas.signCount = 0;
		if (s == CHASE && target != null)
			faceDir = target[0] > x ? 1 : 0;
	}

	/**
	 * Returns false while DOWN, DYING or ENTER. Damage is at least 1: damage 3 against defense 5
	 * still takes 1. faceDir = 1 - dir turns the enemy toward the attacker.
	 */
	boolean hurt(int damage, int dir) {
		if (state == DOWN || state == DYING || state == ENTER)
			return false;
		hp -= Math.max(1, damage - defense);
		faceDir = 1 - dir;
		if (hp <= 0) {
			hp = 0;
			setState(DYING);
			timer = 10;
		} else if (++comboHits >= toughness) {
			comboHits = 0;
			setState(DOWN);
			timer = 16;
			// A knockdown pushes the enemy 16 px in the hit's direction and shakes the screen; a
			// plain hurt pushes it 3 px.
			x += dir == 1 ? 16 : -16;
			GameCanvas.startShake(0, 4);
		} else {
			setState(HURT);
			timer = 8;
			x += dir == 1 ? 3 : -3;
		}
		return true;
	}

	void update() {
		hitReach = 0;
		Player2 p = GameCanvas.player;
		// Catches hp set to 0 from outside, for example setHp(0), which hurt never saw.
		if (hp <= 0 && state != DYING) {
			setState(DYING);
			timer = 10;
		}
		switch (state) {
		case ENTER:
			// Falls with gravity 2 per frame, clamped so that it lands exactly at y 0.
			if (y < 0) {
				vy += 2;
				y = Math.min(0, y + vy);
				if (y == 0)
					arrive();
			} else if (x < GameCanvas.cameraX + width) {
				x += 3;
				faceDir = 1;
			} else if (x > GameCanvas.cameraX + 240 - width) {
				x -= 3;
				faceDir = 0;
			} else
				arrive();
			break;
		case IDLE:
		case WALK:
		case CHASE:
			if (!p.isActive())
				alert = false;
			// Thanks to the short circuit, aiDelay only counts down while the enemy is alert and
			// able to act.
			if (!alert || !canAct || --aiDelay > 0)
				break;
			faceDir = p.x > x ? 1 : 0;
			int dx = p.x - x;
			int dz = p.z - z;
			// Width 40 gives a reach of 40. The enemy attacks within 40 px in x and 6 in z.
			// Otherwise it steps 2 px in x only while farther than 32, and 1 in z until level with
			// the hero.
			int reach = (width >> 1) + 20;
			if (Math.abs(dx) <= reach && Math.abs(dz) <= 6) {
				// Set directly rather than through setState, so timer 8 is not wiped.
				state = ATTACK;
				timer = 8;
			} else {
				state = WALK;
				if (Math.abs(dx) > reach - 8)
					x += dx > 0 ? 2 : -2;
				if (dz != 0)
					z += dz > 0 ? 1 : -1;
			}
			break;
		case ATTACK:
			// The timer starts at 8, so the strike lands on the sixth attack frame. Its power is
			// 12 for a boss, otherwise 4 + type / 3; type 7 gives 6. attack is then added on top.
			if (timer == 3) {
				hitReach = (width >> 1) + 20;
				hitPower = (isBoss ? 12 : 4 + type / 3) + attack;
			}
			if (--timer <= 0) {
				state = IDLE;
				aiDelay = 8 + GameUtil.randomInt(8);
			}
			break;
		case HURT:
		case DOWN:
			if (--timer <= 0) {
				state = IDLE;
				comboHits = 0;
				canAct = true;
				aiDelay = 4;
			}
			break;
		case DYING:
			if (--timer <= 0) {
				slotState = -1;
				System.out.println("<enemy " + id + " type " + type + " killed>");
				GameCanvas.missionLog.update(Mission.EVENT_KILL, type);
			}
			break;
		}
	}

	private void arrive() {
		state = IDLE;
		alert = true;
	}

	void draw(Graphics g) {
		// Skipped on odd timer frames, so a dying enemy blinks.
		if (state == DYING && (timer & 1) == 1)
			return;
		drawSprite(g, sheet(type), x, y, z, state == DOWN || state == DYING ? 2 : faceDir == 1 ? 0 : 1);
		if (state == HURT) {
			g.setColor(0xffffff);
			// White outline while HURT, centred on x, with its top at z + y - height, shifted by
			// the camera and the screen shake.
			g.drawRect(x - GameCanvas.cameraX - (width >> 1), z + y - height - GameCanvas.shakeOffset, width, height);
		}
	}
}

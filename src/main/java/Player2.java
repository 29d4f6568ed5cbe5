/*
 * The hero. handleInput reads held and consumed keys, then sets action and the wanted moveX and
 * moveZ. update then runs the action's timers, applies gravity and moves within the map and scroll
 * limits. Because handleInput clears the move with setMotion(0) and update spends it, input must
 * come first each frame. Strikes, slashes, waves and pillars set hitReach and hitPower, or start
 * Spawners, for Collision. Collision answers with landHit, which drives the combo, and hurt. Death
 * counts down and then calls GameCanvas.loseLife.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the hero
final class Player2 {
	// GameCanvas' key bits
	private static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16, NUM7 = 64, POUND = 128, NUM9 = 256, STAR = 512;
	/**
	 * REVIVED sits at 20, apart from the other actions, which run 0 to 9.
	 */
	static final int STAND = 0, RUN = 1, JUMP = 2, ATTACK = 3, WALK = 4, CHARGE = 5, PILLAR = 6, SLASH = 7, HURT = 8,
			DEAD = 9, REVIVED = 20;
	/**
	 * WALK_STEP, RUN_STEP and Z_STEP are pixels per frame. The times are frame counts: the
	 * double-tap window, FIRE held before charging, the combo lifetime without a new hit, and rage
	 * duration. PILLAR_COST is rage and PILLAR_LIFE is hp.
	 */
	static final int WALK_STEP = 3, RUN_STEP = 6, Z_STEP = 2, TAP_TIME = 6, CHARGE_TIME = 10, COMBO_TIME = 20,
			RAGE_TIME = 350, PILLAR_COST = 50, PILLAR_LIFE = 20;
	int x, y, z, id, speed, faceDir = 1, rushDir = 1, action;
	boolean autoWalk, comboRunning;
	int comboCount, comboTimer, maxCombo, gold;
	// the strike of this frame, settled by Collision
	int hitReach, hitPower;
	private int hp, maxHp, rage, maxRage, attack, defense;
	private boolean active, raging, chain;
	/**
	 * tapDir starts at -1, so the very first press can never count as a double tap.
	 */
	private int rageTimer, frame, timer, vy, motion, moveX, moveZ, slide, charge, comboStep, tapDir = -1, tapTimer,
			invulnerable;

	static Image sheet() {
		return Slot.resources.image("/hero/H0.png");
	}

	int getHp() {
		return hp;
	}

	void setHp(int v) {
		// Clamped to 0..maxHp, so maxHp must be set before hp; the tests call setMaxHp(200) before
		// setHp(200).
		hp = Math.max(0, Math.min(v, maxHp));
	}

	int getMaxHp() {
		return maxHp;
	}

	void setMaxHp(int v) {
		maxHp = v;
	}

	int getRage() {
		return rage;
	}

	void setRage(int v) {
		rage = Math.max(0, Math.min(v, maxRage));
	}

	int getMaxRage() {
		return maxRage;
	}

	void setMaxRage(int v) {
		maxRage = v;
	}

	int getAttack() {
		return attack;
	}

	void setAttack(int v) {
		attack = v;
	}

	int getDefense() {
		return defense;
	}

	void setDefense(int v) {
		defense = v;
	}

	// the score is the gold the shop spends
	int getScore() {
		return gold;
	}

	void setScore(int v) {
		gold = v;
	}

	boolean isRaging() {
		return raging;
	}

	void setRaging(boolean r) {
		raging = r;
		rageTimer = r ? RAGE_TIME : 0;
		System.out.println("<raging " + r + ">");
	}

	int rageTime() {
		return rageTimer;
	}

	boolean isRushing() {
		return action == RUN;
	}

	boolean isActive() {
		return active;
	}

	void place(int id, int frame, int state, int x, int y, int z, int face) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.z = z;
		faceDir = rushDir = face;
		active = true;
		vy = speed = charge = hitReach = 0;
		setAnimation(state, frame, 0);
		// A revival gives 25 frames of both REVIVED and invulnerability; any other placement gives
		// none.
		timer = invulnerable = state == REVIVED ? 25 : 0;
	}

	void setFacing(int dir, boolean now) {
		faceDir = dir;
		if (now)
			rushDir = dir;
	}

	void setAnimation(int anim, int frame, int loop) {
		action = anim;
		this.frame = frame;
	}

	void setMotion(int m) {
		motion = m;
		moveX = moveZ = 0;
	}

	private boolean ready() {
		return action == STAND || action == WALK || action == RUN;
	}

	void handleInput() {
		setMotion(0);
		if (!active)
			return;
		if (tapTimer > 0)
			tapTimer--;
		// charge counts the frames FIRE is held. At 10, in a ready action, the hero enters CHARGE,
		// and releasing FIRE in CHARGE throws a wave.
		if (GameCanvas.isKeyHeld(FIRE)) {
			if (++charge >= CHARGE_TIME && ready())
				setAnimation(CHARGE, 0, 1);
		} else {
			if (action == CHARGE)
				throwWave();
			charge = 0;
		}
		if (GameCanvas.consumeKey(FIRE)) {
			// A press during an attack queues the next step only while comboStep < 2, so a combo
			// has at most three steps, 0 to 2.
			if (action == ATTACK)
				chain = comboStep < 2;
			else if (ready())
				strike(0);
			return;
		}
		int dx = GameCanvas.isKeyHeld(LEFT) ? -1 : GameCanvas.isKeyHeld(RIGHT) ? 1 : 0;
		int dz = GameCanvas.isKeyHeld(UP) ? -1 : GameCanvas.isKeyHeld(DOWN) ? 1 : 0;
		// In the air only horizontal steering at walking speed applies.
		if (action == JUMP) {
			moveX = dx * WALK_STEP;
			return;
		}
		if (!ready())
			return;
		if (GameCanvas.consumeKey(LEFT))
			tap(0);
		else if (GameCanvas.consumeKey(RIGHT))
			tap(1);
		else if (GameCanvas.consumeKey(STAR) || GameCanvas.consumeKey(POUND)) {
			// With gravity 2 added before each move, vy -11 rises 9, 7, 5, 3 and 1 px to a peak of
			// 25, then falls back to 0 after 10 frames.
			vy = -11;
			action = JUMP;
		} else if (GameCanvas.consumeKey(NUM7)) {
			pillar();
			return;
		} else if (GameCanvas.consumeKey(NUM9)) {
			// A slash from a run slides 8 px a frame in the run direction with a lower hop (vy
			// -7); from standing it does not slide.
			slide = action == RUN ? (rushDir == 1 ? RUN_STEP + 2 : -RUN_STEP - 2) : 0;
			vy = action == RUN ? -7 : -10;
			action = SLASH;
			timer = 0;
			return;
		}
		if (dx != 0)
			setFacing(dx > 0 ? 1 : 0, false);
		// A run ends when the direction is released or the hero turns against rushDir.
		if (action == RUN && (dx == 0 || faceDir != rushDir))
			action = STAND;
		if (action != RUN && action != JUMP)
			action = dx != 0 || dz != 0 ? WALK : STAND;
		moveX = dx * (action == RUN ? RUN_STEP : WALK_STEP);
		moveZ = action == JUMP ? 0 : dz * Z_STEP;
	}

	// a second press the same way soon after the first one runs
	private void tap(int dir) {
		// A second tap the same way within TAP_TIME frames starts a run; every tap restarts the
		// window.
		if (tapTimer > 0 && tapDir == dir) {
			action = RUN;
			faceDir = rushDir = dir;
			System.out.println("<run>");
		}
		tapDir = dir;
		tapTimer = TAP_TIME;
	}

	private void strike(int step) {
		action = ATTACK;
		comboStep = step;
		chain = false;
		timer = 5;
	}

	private int power(int base) {
		// (base + attack), doubled while raging. Strike step 2 has base 18, so attack 5 gives 23,
		// or 46 while raging.
		return (base + attack) * (raging ? 2 : 1);
	}

	/**
	 * The wave starts 20 px ahead at height -30, moves 8 px a frame for 16 frames, and has
	 * power(20). With no free slot the charge still ends, but nothing is thrown.
	 */
	private void throwWave() {
		action = STAND;
		int s = GameCanvas.findFreeSlot(GameCanvas.spawners);
		if (s >= 0)
			GameCanvas.spawners[s].start(s, Spawner.WAVE, 0, x + (faceDir == 1 ? 20 : -20), -30, z,
					faceDir == 1 ? 8 : -8, 0, power(20), faceDir, 16);
		System.out.println("<blade wave>");
	}

	private void pillar() {
		// Costs 50 rage when there is that much; otherwise it costs 20 hp, but never drops hp
		// below 1.
		if (rage >= PILLAR_COST)
			rage -= PILLAR_COST;
		else
			hp = Math.max(1, hp - PILLAR_LIFE);
		int s = GameCanvas.findFreeSlot(GameCanvas.spawners);
		if (s >= 0)
			GameCanvas.spawners[s].start(s, Spawner.PILLAR, 0, x + (faceDir == 1 ? 50 : -50), 0, z, 0, 0, power(30),
					faceDir, 12);
		action = PILLAR;
		timer = 8;
		GameCanvas.startFlash(2);
		System.out.println("<fire pillar>");
	}

	// a hit of the hero's landed
	void landHit() {
		comboCount++;
		comboTimer = COMBO_TIME;
		comboRunning = true;
		if (comboCount > maxCombo)
			maxCombo = comboCount;
	}

	boolean hurt(int damage) {
		if (!active || invulnerable > 0 || action == DEAD)
			return false;
		// Scaled by 100 / (100 + defense), at least 1. Damage 10 against defense 100 gives 5.
		damage = Math.max(1, damage * 100 / (100 + defense));
		hp -= damage;
		charge = 0;
		chain = false;
		if (hp <= 0) {
			hp = 0;
			action = DEAD;
			timer = 12;
			System.out.println("<hero down>");
		} else {
			action = HURT;
			timer = 4;
			// Eight frames of invulnerability make a second hurt in a row return false.
			invulnerable = 8;
		}
		return true;
	}

	void update() {
		speed = 0;
		if (!active)
			return;
		frame++;
		if (invulnerable > 0)
			invulnerable--;
		if (raging && --rageTimer <= 0)
			setRaging(false);
		// The combo resets when COMBO_TIME frames pass without a landHit.
		if (comboRunning && --comboTimer <= 0) {
			comboRunning = false;
			comboCount = 0;
		}
		// motion 1 walks the hero forward on its own, whatever the input.
		if (motion == 1)
			moveX = faceDir == 1 ? WALK_STEP : -WALK_STEP;
		switch (action) {
		case ATTACK:
			// Lands on the third attack frame, with reach 40 + 6 × step and base power 10 + 4 ×
			// step.
			if (timer == 3) {
				hitReach = 40 + comboStep * 6;
				hitPower = power(10 + comboStep * 4);
			}
			if (--timer <= 0) {
				if (chain)
					strike(comboStep + 1);
				else {
					action = STAND;
					comboStep = 0;
				}
			}
			break;
		case SLASH:
			moveX = slide;
			// Hits on frames 0, 3, 6 and so on while airborne; the slash ends on landing.
			if (timer++ % 3 == 0) {
				hitReach = 36;
				hitPower = power(15);
			}
			break;
		case PILLAR:
		case HURT:
		case REVIVED:
			if (--timer <= 0)
				action = STAND;
			break;
		case DEAD:
			if (--timer <= 0) {
				active = false;
				GameCanvas.loseLife();
			}
			// Returns so a dead hero neither falls nor moves.
			return;
		}
		if (y < 0 || vy != 0) {
			vy += 2;
			y += vy;
			if (y >= 0) {
				y = vy = 0;
				if (action == JUMP || action == SLASH)
					action = STAND;
			}
		}
		// Moves only if canScroll allows it and x stays within 0..mapWidth; speed reports the step
		// actually taken.
		if (moveX != 0 && GameCanvas.canScroll(x, moveX)
				&& (moveX > 0 ? x + moveX <= MapRenderer.mapWidth() : x + moveX >= 0)) {
			x += moveX;
			speed = moveX;
		}
		if (moveZ != 0 && GameCanvas.inMapRange(z + moveZ))
			z += moveZ;
	}

	void draw(Graphics g) {
		// Blinks on odd frames while invulnerable.
		if (!active || invulnerable > 0 && (frame & 1) == 1)
			return;
		Slot.drawSprite(g, sheet(), x, y, z, action == DEAD ? 2 : faceDir == 1 ? 0 : 1);
		int sx = x - GameCanvas.cameraX;
		int sy = z + y - GameCanvas.shakeOffset;
		if (action == ATTACK || action == SLASH) {
			g.setColor(raging ? 0xff6000 : 0xffffff);
			g.fillRect(faceDir == 1 ? sx + 8 : sx - 8 - 32, sy - 34, 32, 3);
		} else if (action == CHARGE) {
			g.setColor(0x40c0ff);
			g.drawRect(sx - 16, sy - 58, 32, 58);
		}
	}
}

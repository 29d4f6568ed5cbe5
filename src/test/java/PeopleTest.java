/*
 * Drives the camp scene through the Game helper and checks the mission giver's dialogue, the
 * shop's buy rules and when the talk prompts switch on and off, by reading fields of GameCanvas,
 * Mission and the player after simulated key presses. Every test begins with Game.camp(), and the
 * shop tests set the player's score before calling openShop and then buy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Fresh.class)
public class PeopleTest {

	@Test
	public void charlesBriefsThenReminds() throws Exception {
		Game.camp();
		Game.talkToCharles();
		// A first talk sets mission 0 to state 1 and makes it both the current and the last
		// mission.
		assertEquals(1, Mission.states[0]);
		assertEquals(0, Mission.getCurrent());
		assertEquals(0, Mission.getLast());
		assertTrue(GameCanvas.currentLine.indexOf("\u5730\u9f99") >= 0);
		// The briefing is paged to its end before Charles is spoken to again.
		Game.pageThrough();
		Game.talkToCharles();
		// A second talk shows a different line and leaves the mission state at 1.
		assertTrue(GameCanvas.currentLine.indexOf("\u8fd8\u9700\u8981\u6d88\u706d8") >= 0);
		assertEquals(1, Mission.states[0]);
		Game.pageThrough();
	}

	// the shop offers one row more for each mission Charles has given
	private static void openShop() throws Exception {
		// This gives the shop a second row, which the tests reach with DOWN.
		Mission.setNext(2);
		Game.walkTo(300);
		// Waits until the hero is close enough for the shop talk prompt.
		Game.until("the shopkeeper", () -> GameCanvas.shopTalkReady);
		Game.press(Game.FIRE);
		assertTrue(GameCanvas.shopOpen);
	}

	/**
	 * The first FIRE enters buy mode (1) and the second confirms and leaves it (0), whether or not
	 * the purchase succeeds.
	 */
	private static void buy() throws Exception {
		Game.press(Game.FIRE);
		assertEquals(1, Game.get("shopBuyMode"));
		Game.press(Game.FIRE);
		assertEquals(0, Game.get("shopBuyMode"));
	}

	@Test
	public void shopSellsWeaponsAndArmour() throws Exception {
		Game.camp();
		GameCanvas.player.setScore(3000);
		openShop();
		buy();
		// 3000 drops to 2000, so the first weapon costs 1000 and sets attack to 5.
		assertEquals(2000, GameCanvas.player.getScore());
		assertEquals(5, GameCanvas.player.getAttack());
		// RIGHT moves to the second column and DOWN to its second row.
		Game.press(Game.RIGHT);
		assertEquals(1, Game.get("shopSelect"));
		Game.press(Game.DOWN);
		assertEquals(1, Game.get("shopRow"));
		buy();
		assertEquals(900, GameCanvas.player.gold);
		assertEquals(20, GameCanvas.player.getDefense());
		Game.press(Game.CANCEL);
		assertFalse(GameCanvas.shopOpen);
		Game.frames(2);
		// After cancelling, two frames pass without the shop reopening while its prompt is ready.
		assertFalse(GameCanvas.shopTalkReady && GameCanvas.shopOpen);
	}

	@Test
	public void shopRefusesShortGoldAndItemsBought() throws Exception {
		Game.camp();
		GameCanvas.player.setScore(1500);
		openShop();
		buy();
		assertEquals(500, GameCanvas.player.getScore());
		buy();
		// 1500 minus 1000 leaves 500, and buying the same item again only sets a message, so the
		// score stays at 500.
		assertEquals("\u5df2\u7ecf\u88c5\u5907\u8be5\u7269\u54c1", Game.get("shopMessage"));
		assertEquals(500, GameCanvas.player.getScore());
		Game.press(Game.DOWN);
		buy();
		// The next row costs more than the 500 left, so it is refused and attack stays at 5.
		assertEquals("\u91d1\u5e01\u4e0d\u8db3", Game.get("shopMessage"));
		assertEquals(500, GameCanvas.player.getScore());
		assertEquals(5, GameCanvas.player.getAttack());
	}

	@Test
	public void armourRaisesMaxLifeByItsDefense() throws Exception {
		Game.camp();
		GameCanvas.player.setScore(5000);
		openShop();
		Game.press(Game.RIGHT);
		buy();
		assertEquals(110, GameCanvas.player.getMaxHp());
		Game.press(Game.DOWN);
		buy();
		// After the second armour, max life is 120 and defense is 20.
		assertEquals(120, GameCanvas.player.getMaxHp());
		assertEquals(20, GameCanvas.player.getDefense());
	}

	@Test
	public void talkReadinessFollowsTheHero() throws Exception {
		Game.camp();
		Game.walkTo(150);
		Game.until("Charles", () -> GameCanvas.missionTalkReady);
		// At 220 the hero is out of range of both Charles and the shop, so neither prompt is ready
		// after one frame.
		Game.walkTo(220);
		Game.frames(1);
		assertFalse(GameCanvas.missionTalkReady);
		assertFalse(GameCanvas.shopTalkReady);
	}
}

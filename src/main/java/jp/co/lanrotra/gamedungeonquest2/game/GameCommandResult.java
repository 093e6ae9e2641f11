package jp.co.lanrotra.gamedungeonquest2.game;

/**
 * The result of one GameCommand.calcDamage: the damage, the attacker's and the defender's effect
 * keys (null when none triggered) and the coin, drop-chance and drop-roll bonuses it gave.
 */
public class GameCommandResult {
	private int value;
	private String aEffect = null;
	private String dEffect = null;
	private int coinUp = 0;
	private int treasureUp = 0;
	private int treasureNumUp = 0;

	public GameCommandResult(int value) {
		this.value = value;
	}

	public int getValue() { return value; }
	public void setValue(int value) { this.value = value; }
	public String getAEffect() { return aEffect; }
	public void setAEffect(String aEffect) { this.aEffect = aEffect; }
	public String getDEffect() { return dEffect; }
	public void setDEffect(String dEffect) { this.dEffect = dEffect; }
	public int getCoinUp() { return coinUp; }
	public void setCoinUp(int coinUp) { this.coinUp = coinUp; }
	public int getTreasureUp() { return treasureUp; }
	public void setTreasureUp(int treasureUp) { this.treasureUp = treasureUp; }
	public int getTreasureNumUp() { return treasureNumUp; }
	public void setTreasureNumUp(int treasureNumUp) { this.treasureNumUp = treasureNumUp; }
}

package jp.co.lanrotra.gamedungeonquest2.game.skill;

/**
 * バフ・状態異常: a value that holds for some turns. While inactive is() is false and calc returns
 * what it is given.
 */
public class GameBuff {
	private float value = 1f;
	private int turn = 0;

	/**
	 * Starts (or restarts) the buff with this value for this many turns.
	 */
	public void set(float value, int turn) {
		this.value = value;
		this.turn = turn;
	}

	/**
	 * One turn passes.
	 */
	public void turn() {
		if (turn > 0) {
			turn--;
		}
	}

	public boolean is() {
		return turn > 0;
	}

	public float value() {
		return value;
	}

	public int calc(int v) {
		return is() ? (int) (v * value) : v;
	}

	/**
	 * @param up an extra factor (StatusUp.reactAtkUpValue / reactDefUpValue)
	 */
	public int calc(int v, float up) {
		return is() ? (int) (v * value * up) : v;
	}
}

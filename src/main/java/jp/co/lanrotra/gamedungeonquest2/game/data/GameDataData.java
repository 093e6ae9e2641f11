package jp.co.lanrotra.gamedungeonquest2.game.data;

/**
 * One row of a game_data_&lt;suffix&gt; table (GameTableData): c0 is the logical key.
 */
public interface GameDataData {
	int getC0();

	int getC1();

	int getC2();

	int getC3();

	int getLock();
}

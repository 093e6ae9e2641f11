package jp.co.lanrotra.gamedungeonquest2.drawable.listener;

/**
 * Tells DrawableListEventQuest2 that the quest-equipment list has closed.
 */
public interface DrawableListDevelopEventQuest2Listener {
	void onHide();
}

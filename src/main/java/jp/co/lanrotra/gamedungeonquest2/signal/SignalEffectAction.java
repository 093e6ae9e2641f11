/*
 * Enum implementing the shared signal-animation action interface. Its single NORMAL entry supplies
 * a signal name, a zero-padded frame file pattern, loop and keep flags both false, and a speed of
 * 2 through its getters.
 */
package jp.co.lanrotra.gamedungeonquest2.signal;

import jp.brironor.contents.common.signal.ISignalAnimationAction;

public enum SignalEffectAction implements ISignalAnimationAction {

	/** 通常 */
	NORMAL("normal", "%02d.png", false, false, 2);

	private final String SIGNAL;
	private final String KEY;
	private final boolean LOOP;
	private final boolean KEEP;
	private final int SPEED;
	
	private SignalEffectAction(String signal,
			String key,
			boolean loop,
			boolean keep,
			int speed) {
		this.SIGNAL = signal;
		this.KEY = key;
		this.LOOP = loop;
		this.KEEP = keep;
		this.SPEED = speed;
	}

	@Override
	public String Signal() {
		return this.SIGNAL;
	}

	@Override
	public String Key(int no) {
		// Frame numbers are 1-based: no 1 gives "00.png" and no 12 gives "11.png".
		return String.format(this.KEY, no - 1);
	}

	@Override
	public boolean Loop() {
		return this.LOOP;
	}

	@Override
	public boolean Keep() {
		return this.KEEP;
	}

	@Override
	public int Speed() {
		return this.SPEED;
	}
}

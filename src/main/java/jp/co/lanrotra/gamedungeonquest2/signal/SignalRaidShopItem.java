package jp.co.lanrotra.gamedungeonquest2.signal;

import java.util.ArrayList;
import java.util.List;

/**
 * こうかんじょ。Need() of the Key() material (a SignalMaterial id) buys up to two items: an item
 * id above 0 is a SignalMaterial id, 0 means Num() coins, below 0 means no item. The ex entries form
 * the extra-item list.
 */
public enum SignalRaidShopItem {
	/*signal key need item1 num1 item2 num2 ex*/
	R1("r1", 10001, 5, 2001, 1, 0, 1000, false),
	R2("r2", 10001, 20, 1001, 1, -1, 0, false),
	R3("r3", 10002, 5, 2002, 1, 0, 2000, false),
	R4("r4", 10002, 20, 1002, 1, -1, 0, false),
	R5("r5", 10003, 5, 2003, 1, 0, 3000, false),
	R6("r6", 10003, 20, 1003, 1, -1, 0, false),
	R7("r7", 10004, 5, 2004, 1, 0, 4000, false),
	R8("r8", 10004, 20, 1004, 1, -1, 0, false),
	R9("r9", 10005, 5, 2005, 1, 0, 5000, false),
	R10("r10", 10005, 20, 1005, 1, -1, 0, false),
	R11("r11", 10006, 5, 2006, 1, 0, 6000, false),
	R12("r12", 10006, 20, 1006, 1, -1, 0, false),
	R13("r13", 10007, 5, 2007, 1, 0, 7000, false),
	R14("r14", 10007, 20, 1007, 1, -1, 0, false),
	R15("r15", 10008, 5, 2008, 1, 0, 8000, false),
	R16("r16", 10008, 20, 1008, 1, -1, 0, false),
	R17("r17", 10009, 5, 2009, 1, 0, 9000, false),
	R18("r18", 10009, 20, 1009, 1, -1, 0, false),
	R19("r19", 10010, 5, 2010, 1, 0, 10000, false),
	R20("r20", 10010, 20, 1010, 1, -1, 0, false),
	R21("r21", 10011, 5, 2011, 1, 0, 11000, false),
	R22("r22", 10011, 20, 1011, 1, -1, 0, false),
	R23("r23", 10012, 5, 2012, 1, 0, 12000, false),
	R24("r24", 10012, 20, 1012, 1, -1, 0, false),
	R25("r25", 10013, 5, 2013, 1, 0, 13000, false),
	R26("r26", 10013, 20, 1013, 1, -1, 0, false),
	R27("r27", 10014, 5, 2014, 1, 0, 14000, false),
	R28("r28", 10014, 20, 1014, 1, -1, 0, false),
	R29("r29", 4030, 10, 4031, 1, -1, 0, true),
	R30("r30", 4031, 10, 4032, 1, -1, 0, true),
	R31("r31", 4032, 10, 4033, 1, -1, 0, true),
	R32("r32", 4033, 10, 4034, 1, -1, 0, true),
	R33("r33", 4034, 10, 4035, 1, -1, 0, true);

	private final String SIGNAL;
	private final int KEY;
	private final int NEED;
	private final int ITEM1;
	private final int NUM1;
	private final int ITEM2;
	private final int NUM2;
	private final boolean EX;

	private SignalRaidShopItem(String signal, int key, int need, int item1, int num1, int item2, int num2, boolean ex) {
		this.SIGNAL = signal;
		this.KEY = key;
		this.NEED = need;
		this.ITEM1 = item1;
		this.NUM1 = num1;
		this.ITEM2 = item2;
		this.NUM2 = num2;
		this.EX = ex;
	}

	/**
	 * @return a new list of the entries paid with this material
	 */
	public static List<SignalRaidShopItem> findByKey(int materialId) {
		List<SignalRaidShopItem> list = new ArrayList<SignalRaidShopItem>();
		for (SignalRaidShopItem s : SignalRaidShopItem.values()) {
			if (s.KEY == materialId) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * @return a new list of the material ids the extra-item entries are paid with, each once
	 */
	public static List<Integer> findByExItems() {
		List<Integer> list = new ArrayList<Integer>();
		for (SignalRaidShopItem s : SignalRaidShopItem.values()) {
			if (s.EX && !list.contains(s.KEY)) {
				list.add(s.KEY);
			}
		}
		return list;
	}

	public String Signal() {
		return this.SIGNAL;
	}

	public int Key() {
		return this.KEY;
	}

	public int Need() {
		return this.NEED;
	}

	public int Item1() {
		return this.ITEM1;
	}

	public int Num1() {
		return this.NUM1;
	}

	public int Item2() {
		return this.ITEM2;
	}

	public int Num2() {
		return this.NUM2;
	}
}

/*
 * Converts between semicolon-separated integer strings and int lists or fixed-size int groups, and
 * adds two small integer helpers. Each parser returns null for null, empty or unparsable input, or
 * when no value is read.
 */
package jp.co.lanrotra.gamedungeonquest2.util;

import java.util.ArrayList;
import java.util.List;

public class CalcUtil {

	public static final String SEP = ";";
	
	/**
	 * CalcUtil解析S1
	 * @param sLcData
	 * @return
	 */
	public static List<Integer> dataParseS1(String sLcData) {
		try {
			// An element that is not an int makes the catch return null for the whole string.
			// "1;2;3" gives [1, 2, 3], while ";" splits to nothing and gives null.
			if (sLcData != null && sLcData.length() > 0) {
				String[] tmpLc = sLcData.split(SEP);
				List<Integer> lcData = null;
				for (int i = 0; i < tmpLc.length; i++) {
					int data = Integer.valueOf(tmpLc[i]);
					if (lcData == null) {
						lcData = new ArrayList<>();
					}
					lcData.add(data);
				}
				return lcData;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * CalcUtil解析S2
	 * @param sLcData
	 * @return
	 */
	public static List<int[]> dataParseS2(String sLcData) {
		try {
			if (sLcData != null && sLcData.length() > 0) {
				String[] tmpLc = sLcData.split(SEP);
				List<int[]> lcData = null;
				// Values are taken two at a time, and a trailing odd value is dropped: "1;2;3"
				// gives [[1, 2]].
				for (int i = 0; i < tmpLc.length-1; i+=2) {
					int[] data = {Integer.valueOf(tmpLc[i]), Integer.valueOf(tmpLc[i + 1])};
					if (lcData == null) {
						lcData = new ArrayList<int[]>();
					}
					lcData.add(data);
				}
				return lcData;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * CalcUtil解析S3
	 * @param sLcData
	 * @return
	 */
	public static List<int[]> dataParseS3(String sLcData) {
		try {
			if (sLcData != null && sLcData.length() > 0) {
				String[] tmpLc = sLcData.split(SEP);
				List<int[]> lcData = null;
				// In groups of three, one leftover value is dropped ("1;2;3;4" gives one group).
				// Two leftovers reach past the array end, and the catch returns null.
				for (int i = 0; i < tmpLc.length-1; i+=3) {
					int[] data = {Integer.valueOf(tmpLc[i]), Integer.valueOf(tmpLc[i + 1]), Integer.valueOf(tmpLc[i + 2])};
					if (lcData == null) {
						lcData = new ArrayList<int[]>();
					}
					lcData.add(data);
				}
				return lcData;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * CalcUtil解析S4
	 * @param sLcData
	 * @return
	 */
	public static List<int[]> dataParseS4(String sLcData) {
		try {
			if (sLcData != null && sLcData.length() > 0) {
				String[] tmpLc = sLcData.split(SEP);
				List<int[]> lcData = null;
				// The same rule holds for groups of four: one leftover value is dropped, and two
				// or three make the result null.
				for (int i = 0; i < tmpLc.length-1; i+=4) {
					int[] data = {Integer.valueOf(tmpLc[i]), Integer.valueOf(tmpLc[i + 1]), Integer.valueOf(tmpLc[i + 2]), Integer.valueOf(tmpLc[i + 3])};
					if (lcData == null) {
						lcData = new ArrayList<int[]>();
					}
					lcData.add(data);
				}
				return lcData;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * CalcUtildata抽出(文字列)
	 * @param data
	 * @return
	 */
	public static String dataPublish(int[] data) {
		// Reverses the parsers: [4, 5, 6] gives "4;5;6", while null and an empty array both give
		// an empty string.
		String sData = "";
		if (data == null) {
			return sData;
		} else {
			String sep = "";
			for (int i : data) {
				sData = sData + sep + i;
				sep = SEP;
			}
		}
		return sData;
	}
	
	/**
	 * Digits
	 * @param n
	 * @return
	 */
	public static int digits(int n) {
		// Zero and negative n give 0, and 345 gives 3.
		int count = 0;
		while (n > 0) {
			n = n / 10;
			count++;
		}
		return count;
	}
	
	/**
	 * 超過分
	 * @param n
	 * @param s
	 * @param e
	 * @return
	 */
	public static int leftOut(int n, int s, int e) {
		// How far n × s exceeds e, never below 0: n 3, s 4, e 10 gives 2.
		return -Math.min(0, e - (n * s));
	}
}

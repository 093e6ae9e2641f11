/*
 * Keeps map symbols in an insertion-ordered map keyed by id. Areas with quests use their area
 * number as id and sit on a four-column grid, while the stone bonus and the two event quests use
 * fixed ids at fixed or given positions. Animations, boss labels and the x3 label are stored under
 * the same ids and positioned relative to their symbol on every draw, so they are skipped while no
 * symbol has that id. Insertion order decides both drawing order and which symbol wins a hit test.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEffectAction;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalEffectModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.brironor.contents.common.system.AppSystem;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableAnimation;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;

/**
 * 地図上の記号: クエストエリア (id = エリア番号) は進行で開いた分を 4 列の格子に並べる。
 * 1001 ストーンボーナス、2001 イベントクエスト、3001 イベントクエスト2。位置は地図の左上からの中心座標。
 */
public class DrawableSymbol extends Drawable {
	public static final int STONE_BONUS = 1001;
	public static final int EVENT_QUEST = 2001;
	public static final int EVENT_QUEST2 = 3001;

	private static final String IMG_AREA = "sym_area.png";
	private static final String IMG_STONE = "sym_stone.png";
	private static final String IMG_EVENT = "sym_event.png";
	private static final int COLS = 4;
	private static final float CELL_W = 120;
	private static final float CELL_H = 110;
	private static final float GRID_LEFT = 60;
	private static final float GRID_TOP = 160;
	private static final PointF STONE_POS = new PointF(240, 640);
	private static final PointF EVENT_POS = new PointF(96, 640);
	private static final PointF EVENT2_POS = new PointF(384, 640);

	private final RectF rect;
	/**
	 * Putting an id that already exists keeps its old position in the order.
	 */
	private final LinkedHashMap<Integer, DrawableParts> symbols = new LinkedHashMap<Integer, DrawableParts>();
	private final Map<Integer, SignalEffectModel> animModels = new HashMap<Integer, SignalEffectModel>();
	private final Map<Integer, DrawableAnimation> anims = new HashMap<Integer, DrawableAnimation>();
	private final Map<Integer, DrawableText> bosses = new HashMap<Integer, DrawableText>();
	private DrawableText dSpecial = null;
	/**
	 * The value -1 matches no symbol, since every placed id is zero or more.
	 */
	private int special = -1;
	private AppSystem sys = null;

	public DrawableSymbol(RectF rect) {
		super(new RectF(rect));
		this.rect = new RectF(rect);
	}

	/** 進行 (getProgressArea まで) で開いたエリアのうちクエストのあるものを、開いた順に格子へ */
	public void setSymbols(GameStatus gStatus, AppSystem sys) {
		this.sys = sys;
		// Walks a copy of the keys while removing; ids below 1001 are area symbols, so the special
		// symbols stay.
		for (Integer id : new ArrayList<Integer>(symbols.keySet())) {
			if (id < STONE_BONUS) symbols.remove(id);
		}
		// k counts only the placed areas, so areas without quests leave no gap in the grid.
		int k = 0;
		for (int a = 0; a <= gStatus.getProgressArea(); a++) {
			if (SignalQuest.findByArea(a).isEmpty()) continue;
			// Cell k has column k % 4 and row k / 4, so k = 5 gives the centre (60 + 120, 160 +
			// 110) = (180, 270).
			PointF c = new PointF(GRID_LEFT + (k % COLS) * CELL_W, GRID_TOP + (k / COLS) * CELL_H);
			// Re-added area symbols go after any special symbols already present, so they draw
			// above them and win hit tests; the label is the 1-based cell number, not the area id.
			place(a, c, IMG_AREA, String.valueOf(k + 1), false, sys);
			k++;
		}
	}

	/** 記号に効果アニメを付ける (同じ記号への後の呼び出しが置き換える)、終わると繰り返す。負の area は ~area のエリア */
	public void setAnimationAt(int area, SignalEffectModel model, AppSystem sys) {
		this.sys = sys;
		// A negative area maps by bitwise complement, so -3 becomes 2; the new animation starts at
		// once and replaces any earlier one.
		animModels.put((area < 0 ? ~area : area), model);
		anims.put((area < 0 ? ~area : area), newAnimation(model, sys));
	}

	/** ボス記号 (highlight で黄色)。負の area (開催外のレイド) も ~area のエリアに出す */
	public void setSymbolBoss(int area, boolean highlight, AppSystem sys) {
		DrawableText d = new DrawableText(new RectF(0, 0, 52, 20));
		d.setText("BOSS");
		d.setTextSize(14);
		d.setTextAlign(1, 1);
		// Highlighted labels are black on yellow, the others white on dark red; both are 52 x 20.
		d.setTextColor(highlight ? Color.BLACK : Color.WHITE);
		DrawableColorEffect e = new DrawableColorEffect();
		e.setColor(highlight ? Color.YELLOW : Color.rgb(192, 0, 0));
		d.setEffect(e);
		bosses.put((area < 0 ? ~area : area), d);
	}

	/** ほうしゅう3ばい のエリア (-1 でなし) */
	public void setSpecial(int area) {
		special = area;
		// The label is built only once and is kept even when special is later set to -1 or clear
		// runs.
		if (dSpecial == null) {
			dSpecial = new DrawableText(new RectF(0, 0, 52, 20));
			dSpecial.setText("x3");
			dSpecial.setTextSize(14);
			dSpecial.setTextAlign(1, 1);
			dSpecial.setTextColor(Color.BLACK);
			DrawableColorEffect e = new DrawableColorEffect();
			e.setColor(Color.rgb(230, 180, 34));
			dSpecial.setEffect(e);
		}
	}

	/** ストーンボーナス: 今日まだ受け取っていなければ出す */
	public void showStoneBonus(GameStatus gStatus, AppSystem sys) {
		if (gStatus.getLastStoneAt() < GameStatus.getNowValue()) {
			// Placing again under the same id replaces the symbol but keeps its original place in
			// the order.
			place(STONE_BONUS, STONE_POS, IMG_STONE, "ボーナス", true, sys);
		}
	}

	public void clearStoneBonus() {
		symbols.remove(STONE_BONUS);
		// Removing the model too stops update from restarting this animation.
		anims.remove(STONE_BONUS);
		animModels.remove(STONE_BONUS);
	}

	/** イベントクエスト (day: yyyymmdd、その日から出す) */
	public void showEventQuest(String name, int day, PointF pos, GameStatus gStatus, AppSystem sys) {
		// Before the given day nothing is placed, and any existing symbol is left untouched.
		if (GameStatus.getNowValue() < day) return;
		place(EVENT_QUEST, pos != null ? pos : EVENT_POS, IMG_EVENT, name, true, sys);
	}

	public void showEventQuest2(String name, PointF pos, GameStatus gStatus, AppSystem sys) {
		place(EVENT_QUEST2, pos != null ? pos : EVENT2_POS, IMG_EVENT, name, true, sys);
	}

	/** p にある記号の id、なければ -1 (後から置いたものが上) */
	public int isCollisionAt(PointF p) {
		List<Integer> ids = new ArrayList<Integer>(symbols.keySet());
		// Walks from the newest entry back, so the symbol drawn last, which is on top, is found
		// first.
		for (int i = ids.size() - 1; i >= 0; i--) {
			if (symbols.get(ids.get(i)).collision(p)) return ids.get(i);
		}
		return -1;
	}

	public Drawable getDrawableAt(int id) {
		return symbols.get(id);
	}

	private void place(int id, PointF center, String image, String label, boolean labelBelow, AppSystem sys) {
		this.sys = sys;
		Drawable base = new Drawable(image, sys);
		// center is measured from this drawable's own top-left, and the image is centred on it by
		// its own size.
		base.P(new PointF(rect.left + center.x - base.W() / 2, rect.top + center.y - base.H() / 2));
		DrawableParts p = new DrawableParts(base);
		RectF r = base.R();
		// A label below gets a strip 22 px high and 40 px wider on each side than the image;
		// otherwise the text covers the image itself.
		DrawableText t = new DrawableText(labelBelow ? new RectF(r.left - 40, r.bottom, r.right + 40, r.bottom + 22) : r);
		t.setText(label);
		t.setTextSize(labelBelow ? 16 : 20);
		t.setTextAlign(1, 1);
		p.addPartDrawable(t);
		symbols.put(id, p);
	}

	private DrawableAnimation newAnimation(SignalEffectModel model, AppSystem sys) {
		return new DrawableAnimation(model.Name(), model.Frames(), SignalEffectAction.NORMAL, sys);
	}

	@Override
	public void update() {
		for (DrawableParts p : symbols.values()) p.update();
		// Walks a copy of the keys because entries are replaced inside the loop.
		for (Integer id : new ArrayList<Integer>(anims.keySet())) {
			DrawableAnimation a = anims.get(id);
			a.update();
			// An ended animation is swapped for a fresh one built from its stored model, so
			// effects loop; without sys it stays ended.
			if (a.isEnd() && sys != null) anims.put(id, newAnimation(animModels.get(id), sys));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		for (Map.Entry<Integer, DrawableParts> e : symbols.entrySet()) {
			DrawableParts s = e.getValue();
			s.draw(canvas);
			// 効果は記号の上に浮かべる、ボスは右上、3ばいは右下
			DrawableAnimation a = anims.get(e.getKey());
			if (a != null) {
				// Centred horizontally, with its bottom edge 8 px below the symbol's top so that
				// the two overlap.
				a.P(new PointF(s.X() + (s.W() - a.W()) / 2, s.Y() - a.H() + 8));
				a.draw(canvas);
			}
			DrawableText b = bosses.get(e.getKey());
			if (b != null) {
				// Boss and x3 labels are centred on the symbol's right edge; the boss label's top
				// is 6 px above the symbol, and the x3 label's top is 14 px above its bottom.
				b.P(new PointF(s.X() + s.W() - b.W() / 2, s.Y() - 6));
				b.draw(canvas);
			}
			// The Integer key unboxes here, so this compares by value.
			if (dSpecial != null && e.getKey() == special) {
				dSpecial.P(new PointF(s.X() + s.W() - dSpecial.W() / 2, s.Y() + s.H() - 14));
				dSpecial.draw(canvas);
			}
		}
	}

	@Override
	public void clear() {
		// special and its x3 label survive clear.
		for (DrawableParts p : symbols.values()) p.clear();
		symbols.clear();
		anims.clear();
		animModels.clear();
		bosses.clear();
	}
}

/*
 * Shows a small list of event quests over a translucent black background, with a heading, close,
 * shop and ticket buttons. showList stores the caller's actors, statuses and online event so
 * reShowList can rebuild the rows later. It then runs initialTicket, which loads the ticket count
 * from GameDatabase and decides whether the ticket button can be claimed, before building one row
 * per quest. Selecting a row checks max AP, current AP and ticket count, in that order, before
 * spending one ticket and switching to SceneGame. Button taps lead to messages, selectors or an
 * override develop list, and stone or ticket actions persist through GameDatabase.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListDevelopListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameEventQuest;
import jp.co.lanrotra.gamedungeonquest2.game.GameIcon;
import jp.co.lanrotra.gamedungeonquest2.game.GameOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.actor.GameListActor;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataOnlineEvent;
import jp.co.lanrotra.gamedungeonquest2.game.enemy.GameEnemys;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.scene.SceneGame;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalActorModel;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImageType;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalQuest;
import jp.co.lanrotra.gamedungeonquest2.util.MsgUtil;
import jp.co.lanrotra.gamedungeonquest2.util.TextUtil;
import jp.brironor.contents.common.util.MyCalc;
import jp.brironor.contents.common.view.SurfaceViewController;
import jp.brironor.contents.common.view.drawable.Drawable;
import jp.brironor.contents.common.view.drawable.DrawableParts;
import jp.brironor.contents.common.view.drawable.DrawableText;
import jp.brironor.contents.common.view.drawable.effect.DrawableColorEffect;
import jp.brironor.contents.common.view.drawable.listener.DrawableListener;
import jp.brironor.contents.common.view.scene.SceneMgrController;

public class DrawableListEventQuest extends DrawableList{
	/**
	 * Black at alpha 192 of 255, applied through the color effect set at the end of the
	 * constructor.
	 */
	private static final int				BG_COLOR			= Color.argb(192, 0, 0, 0);
	
	private static final String				NAME_STR			= "\u3046\u305a";
	private static final String				NAME_REMAIN_STR		= "2\u304c\u306428\u306b\u3061\u307e\u3067";
	private static final String				CANCEL_STR			= "\u3068\u3058\u308b";
	private static final String				SHOP_STR			= "\u304a\u307f\u305b";
	/**
	 * Formatted once at class load from the ticket's name and the count 6, the same amount that
	 * saveTicket(6) adds in initialTicket and getTicket.
	 */
	private static final String				TICKET_STR			= String.format("%s\u3092%d\u307e\u3044\u3057\u3085\u3068\u304f", GameEventQuest.TICKET.Name(), 6);
	
	private static final int				TEXT_SIZE			= 20;
	
	private static final RectF				AREA				= new RectF(10, 200, 470, 600);
	/**
	 * These offsets are added to anchor points that MyCalc computes from each button's rect and
	 * the inherited area. The heading moves 80 up, cancel and shop share a y of 60, and the ticket
	 * button sits 128 down.
	 */
	private static final PointF				NAME_OFFSET			= new PointF(0, -80);
	private static final PointF				CANCEL_OFFSET		= new PointF(0, 60);
	private static final PointF				SHOP_OFFSET			= new PointF(0, 60);
	private static final PointF				TICKET_OFFSET		= new PointF(0, 128);
	
	/**
	 * The %d is filled with gStatus.getStone() when a selector is built. Both the AP-shortage
	 * selector and the ticket-wait selector use it.
	 */
	private static final String				SELECTOR_USE_STONE_AC	= "\u30eb\u30ca\u30b9\u30c8\u30fc\u30f3\u3092\u3064\u304b\u3046 \u306e\u3053\u308a%d\u3053";
	private static final String				SELECTOR_USE_STONE_DC = "\u3064\u304b\u308f\u306a\u3044";
	
	/**
	 * Saved by showList and reused by reShowList and by the shop's develop list, so they stay null
	 * until showList has run.
	 */
	private List<GameListActor>			pActors					= null;
	
	private GameStatus					gStatus					= null;
	private DrawableStatus				pStatus					= null;
	
	private GameOnlineEvent				gOnlineEvent			= null;
	
	private DrawableText				dName					= null;
	private DrawableText				pNameRemain				= null;
	private DrawableText				dCancel					= null;
	private DrawableText				dShop					= null;
	
	/**
	 * pTicketRemain is null while the ticket can be claimed. When it is not null, draw and update
	 * show the wait text, and getTicket shows the wait message instead of granting tickets.
	 */
	private DrawableText				dTicket					= null;
	private DrawableText				pTicketRemain			= null;
	private GameDataOnlineEvent			ticketQuest				= null;
	private SignalMaterial 				ticketMaterialSignal	= null;
	private GameDataMaterial			ticketMaterialData 		= null;
	/**
	 * Cached ticket count. saveTicket resets it from the stored record after every change, and row
	 * texts and onSelectedPart read it.
	 */
	private int							ticketMaterialCt 		= 0;
	
	private DrawableListDevelop			overideListDevelop 		= null;
	/**
	 * True while the shop's develop list is open. It makes isShow report false and is cleared by
	 * that list's onHide callback.
	 */
	private boolean						isShowOverrideList		= false;
	
	public DrawableListEventQuest(
			RectF RendArea,
			SurfaceViewController ctr,
			SceneMgrController mgr,
			DrawableMessageController ctrMessage,
			DrawableSelectorController ctrSelector){
		super(
				SignalImage.LIST_SMALL,
				RendArea,
				AREA,
				ctr,
				mgr,
				ctrMessage,
				ctrSelector);
		
		dName = TextUtil.generate(SignalImage.LIST_SMALL, ctr.System());
		dName.P( MyCalc.add( MyCalc.centerTop(dName.R(), area), NAME_OFFSET ) );
		dName.setText(NAME_STR);
		dName.setTextAlign(1, 1);
		dName.setTextSize(TEXT_SIZE);
		
		// Built from the heading's rect rather than an image, so it shares the heading's bounds
		// and uses its own alignment and yellow color.
		pNameRemain = TextUtil.generate(dName.R(), ctr.System());
		pNameRemain.setText(NAME_REMAIN_STR);
		pNameRemain.setTextAlign(2, 0);
		pNameRemain.setTextSize(TEXT_SIZE);
		pNameRemain.setTextColor(Color.YELLOW);
		
		dCancel = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dCancel.P( MyCalc.add( MyCalc.rightBottom(dCancel.R(), area), CANCEL_OFFSET ) );
		dCancel.setText(CANCEL_STR);
		dCancel.setTextAlign(1, 1);
		dCancel.setTextSize(TEXT_SIZE);
		
		dShop = TextUtil.generate(SignalImage.BTN1, ctr.System());
		dShop.P( MyCalc.add( MyCalc.leftBottom(dShop.R(), area), SHOP_OFFSET ) );
		dShop.setText(SHOP_STR);
		dShop.setTextAlign(1, 1);
		dShop.setTextSize(TEXT_SIZE);
		
		dTicket = TextUtil.generate(SignalImage.BTN3, ctr.System());
		dTicket.P( MyCalc.add( MyCalc.centerBottom(dTicket.R(), area), TICKET_OFFSET ) );
		dTicket.setText(TICKET_STR);
		dTicket.setTextAlign(1, 1);
		dTicket.setTextSize(TEXT_SIZE);
		
		DrawableColorEffect effect = new DrawableColorEffect();
		effect.setColor(BG_COLOR);
		setEffect(effect);
		
	}
	
	/**
	 * If this is never set, the shop button still plays its tap sound but opens nothing.
	 */
	public void setOverrideListDevelop( DrawableListDevelop overideListDevelop ){
		this.overideListDevelop = overideListDevelop;
	}
	
	/**
	 * Each call reloads ticket state and rebuilds every row from GameEventQuest.getQuestList, so
	 * it also serves as the refresh after stone or ticket changes.
	 */
	public void showList(
			List<GameListActor> pActors,
			GameStatus gStatus,
			DrawableStatus pStatus,
			GameOnlineEvent gOnlineEvent){
		
		//データ復元用保存
		this.pActors = pActors;		
		this.gStatus = gStatus;
		this.pStatus = pStatus;
		this.gOnlineEvent = gOnlineEvent;
		
		//ローカルストレージから読み込み保存（失敗したらリセット）
		initialTicket();
		
		List<SignalQuest> questList = GameEventQuest.getQuestList( ctr.Context() );
		
		List<DrawableParts> pQuestParts = new ArrayList<DrawableParts>();
		
		DrawableText pName;
		DrawableText pLv;
		DrawableText pCt;
		DrawableText pAp;
		Drawable pTicket;
		
		String strBuf;
		float widthCalc;
		
		for( SignalQuest quest : questList ){
			//背景
			DrawableParts pParts = new DrawableParts(dListImageCache);
			PointF pBegin = pParts.P();
			
			//クエスト名
			pName = TextUtil.generate( pParts.R(), ctr.System() );
			pName.P(pBegin);
			pName.setText(" " + quest.Name());
			pName.setTextAlign(0, 1);
			pName.setTextSize(TEXT_SIZE);
			pParts.addPartDrawable(pName);
			
			// Running x offset: each type icon is placed at pBegin plus the widths before it. With
			// two icons 24 wide, the level text is offset by 48.
			widthCalc = 0;
			
			//タイプ表記
			for( Drawable dType : getTypeDrawables(quest, gStatus) ){
				dType.P( MyCalc.addX(pBegin, widthCalc) );
				widthCalc += dType.W();
				pParts.addPartDrawable(dType);
			}
			
			//攻略レベル
			pLv = TextUtil.generate( pParts.R(), ctr.System() );
			strBuf = " \u3066\u304dLV" + quest.Lv() + " ";
			pLv.setText(strBuf);
			pLv.setTextAlign(0, 0);
			pLv.setTextOffset( new PointF( widthCalc, 0 ) );
			pLv.setTextSize(TEXT_SIZE);
			pLv.setTextColor(Color.YELLOW);
			pParts.addPartDrawable(pLv);
			
			//アイテム所持数
			GameIcon gIcon = (GameIcon) ctr.System().data().getCache("GAME_ICON_KEY");
			pTicket = gIcon.get(ticketMaterialSignal.Model(), ctr.System());
			// The icon sits 104 left of the row's right edge and is centred vertically. For
			// example, a row 60 high with an icon 32 high gives a y offset of 14.
			PointF pTicketOffset = MyCalc.add(pBegin,
					new PointF(	pParts.W() - 104,
								(pParts.H()-pTicket.H())/2));
			pTicket.P(pTicketOffset);
			pParts.addPartDrawable(pTicket);
			
			pCt = TextUtil.generate(pParts.R(), ctr.System());
			// The count text starts 8 past the icon's right edge. Every row shows the same count,
			// because the tickets are shared by all quests.
			pCt.P( MyCalc.addX(pTicket.P(), pTicket.W()+8) );
			strBuf = "x" + ticketMaterialCt + " ";
			pCt.setText(strBuf);
			pCt.setTextAlign(0, 0);
			pCt.setTextSize(TEXT_SIZE);
			pParts.addPartDrawable(pCt);
			
			//APコスト
			pAp = TextUtil.generate( pParts.R(), ctr.System() );
			strBuf = "AP" + quest.Apcost() + " ";
			pAp.setText(strBuf);
			pAp.setTextAlign(2, 0);
			pAp.setTextSize(TEXT_SIZE);
			pAp.setTextColor(Color.YELLOW);
			pParts.addPartDrawable(pAp);
			
			// The quest is stored as the row key, and onSelectedPart casts it back.
			pParts.setKey(quest);
			pQuestParts.add(pParts);
			
		}
		
		show(pQuestParts);
		
	}
	
	/**
	 * Passes the references stored by the last showList, so it relies on showList having run at
	 * least once.
	 */
	private void reShowList(){
		showList(	pActors,
					gStatus,
					pStatus,
					gOnlineEvent);
	}
	
	/**
	 * Collects at most one icon per enemy type 0, 1 and 2, first from regular enemies and then
	 * from boss enemies when gStatus.isBoss(quest) holds. It stops scanning once all three are
	 * found. Other type values are ignored, and the result is always ordered 0, 1, 2 whatever
	 * order the enemies came in.
	 */
	private List<Drawable> getTypeDrawables(SignalQuest quest, GameStatus gStatus){
		List<Drawable> ret = new ArrayList<Drawable>();
		Drawable dType0 = null;
		Drawable dType1 = null;
		Drawable dType2 = null;
		SignalActorModel model;
		 
		for( int enemyId : GameEnemys.getEnemys(quest, false) ){
			if( dType0 != null && dType1 != null && dType2 != null ){
				break;
			}else{
				model = SignalActorModel.findByID(enemyId);
				
				if( dType0 == null && model.Type() == 0 ){
					dType0 = getTypeDrawable(0);
				}else if( dType1 == null && model.Type() == 1 ){
					dType1 = getTypeDrawable(1);
				}else if( dType2 == null && model.Type() == 2 ){
					dType2 = getTypeDrawable(2);
				}
				
			}
		}
		
		// The boss pass only fills types still missing after the regular enemies.
		if( gStatus.isBoss(quest) ){
			for( int enemyId : GameEnemys.getEnemys(quest, true) ){
				if( dType0 != null && dType1 != null && dType2 != null ){
					break;
				}else{
					model = SignalActorModel.findByID(enemyId);
					
					if( dType0 == null && model.Type() == 0 ){
						dType0 = getTypeDrawable(0);
					}else if( dType1 == null && model.Type() == 1 ){
						dType1 = getTypeDrawable(1);
					}else if( dType2 == null && model.Type() == 2 ){
						dType2 = getTypeDrawable(2);
					}
					
				}
			}
		}
		
		if( dType0 != null )	ret.add(dType0);
		if( dType1 != null )	ret.add(dType1);
		if( dType2 != null )	ret.add(dType2);
		
		return ret;
	}
	
	/**
	 * Maps types 0 to 2 onto TYPE1_S to TYPE3_S icons and returns null for any other value.
	 * getTypeDrawables only passes 0 to 2.
	 */
	private Drawable getTypeDrawable(int type){
		Drawable ret;
		
		GameIcon gIcon = (GameIcon) ctr.Data().getCache("GAME_ICON_KEY");
		
		switch(type){
		case 0:
			ret = gIcon.get(SignalImageType.TYPE1_S.Name(), ctr.System());
			break;
		case 1:
			ret = gIcon.get(SignalImageType.TYPE2_S.Name(), ctr.System());
			break;
		case 2:
			ret = gIcon.get(SignalImageType.TYPE3_S.Name(), ctr.System());
			break;
		default:
			ret = null;
			break;
		}
		
		return ret;
	}
	
	public void hideList(){
		hide();
	}
	
	@Override
	public void clear(){
		
		if( dName != null ){
			dName.clear();
		}
		
		if( dCancel != null ){
			dCancel.clear();
		}
		
		if( dShop != null ){
			dShop.clear();
		}
		
		if( dTicket != null ){
			dTicket.clear();
		}
		
	}
	
	/**
	 * Hides this list from callers while the shop's develop list is shown, without changing the
	 * inherited show state.
	 */
	@Override
	public boolean isShow(){
		
		if( isShowOverrideList ){
			return false;
		}else{
			return super.isShow();
		}
		
	}
	
	/**
	 * If the inherited list consumes the tap, this returns false. Otherwise the buttons are tried
	 * in the order cancel, shop, ticket, and a tap on none of them goes to the rows.
	 */
	@Override
	public boolean tap(PointF P){
		
		if( super.tap(P) ){
			return false;
		}else if( tapOnCancel(P) ){
			return true;
		}else if( tapOnShop(P) ){
			return true;
		}else if( tapOnTicket(P) ){
			return true;
		}else{
			return tapOnParts(P);
		}
		
	}
	
	private boolean tapOnName(PointF P){
		boolean ret;
		
		if( dName == null ){
			ret = false;
		}else if( dName.collision(P) ){
			tapOnDrawable(dName, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				public void onMotionEnd() {
					ctrMessage.showMsg(MsgUtil.generateEventQuest(ctr.Window().R(), ctr.System()), new DrawableMessageListener() {
						public void onTapToMsgEnd() {
							ctrMessage.hideMsg();
						}
						
						public void onTap() {
						}
					});
				}
			});
			ret = true;
		}else{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * The list is hidden only after the button's tap motion ends, not at the moment of the tap.
	 */
	private boolean tapOnCancel(PointF P){
		boolean ret;
		
		if( dCancel == null ){
			ret = false;
		}else if( dCancel.collision(P) ){
			tapOnDrawable(dCancel, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				public void onMotionEnd() {
					hideList();
				}
			});
			ret = true;
		}else{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * The flag is set before the develop list is shown, so isShow is already false while it is
	 * open. On hide, the row selection is cleared and the list is rebuilt, which reloads the
	 * ticket count from the database.
	 */
	private boolean tapOnShop(PointF P){
		boolean ret;
		
		if( dShop == null ){
			ret = false;
		}else if( dShop.collision(P) ){
			tapOnDrawable(dShop, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				public void onMotionEnd() {
					if( overideListDevelop != null ){
						isShowOverrideList = true;
						overideListDevelop.setCallback( new DrawableListDevelopListener() {
							public void onHide() {
								isShowOverrideList = false;
								unselectPart();
								reShowList();
							}
						} );
						overideListDevelop.showList(
								0,
								pActors,
								gStatus,
								pStatus,
								gOnlineEvent );
					}
				}
			});
			
			ret = true;
		}else{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Claiming happens in getTicket after the tap motion ends.
	 */
	private boolean tapOnTicket(PointF P){
		boolean ret;
		
		if( dTicket == null ){
			ret = false;
		}else if( dTicket.collision(P) ){
			tapOnDrawable(dTicket, SignalAudioSound.SE_BUTTON, new DrawableListener() {
				public void onMotionEnd() {
					getTicket();
				}
			});
			
			ret = true;
		}else{
			ret = false;
		}
		
		return ret;
	}
	
	
	@Override
	protected void onUnSelectedPart(){
		
	}
	
	/**
	 * Checks run in order. With Apcost 10 and max AP 8, the level message shows even if current AP
	 * is 8. With Apcost 5, max 8 and current 3, the AP message shows. With enough AP but 0
	 * tickets, the denied message shows. Only when all checks pass is one ticket spent.
	 */
	@Override
	protected void onSelectedPart(DrawableParts pTarget){
		
		if( pTarget.getKey() == null ){
			//何もしない
		}else{

			SignalQuest quest = (SignalQuest) pTarget.getKey();
			
			if(quest.Apcost() > gStatus.getMaxAp()){
				
				ctrMessage.showMsg(MsgUtil.generateShortageLV(ctr.Window().R(), ctr.System()), new ShortageLVMessageListener());
					
			}else if(quest.Apcost() > gStatus.getAp()){
				
				ctrMessage.showMsg(MsgUtil.generateShortageAP(ctr.Window().R(), ctr.System()), new ShortageAPMessageListener());
				
			}else if( this.ticketMaterialCt <= 0 ){
				
				ctrMessage.showMsg(MsgUtil.generateFrontierDenied(ticketMaterialSignal, ctr.Window().R(), ctr.System()), new FrontierDeniedMessageListener());
				
			}else{
				
				// The ticket is deducted and saved before the scene changes.
				saveTicket(-1);
				mgr.setScene(new SceneGame(ctr,mgr,framerateCtr,quest,false));
				
			}
			
		}
		
	}
	
	/**
	 * Closes the denied message and clears the row selection so another row can be picked.
	 */
	private class FrontierDeniedMessageListener implements DrawableMessageListener{
		public void onTapToMsgEnd(){
			unselectPart();
			ctrMessage.hideMsg();
		}
		
		public void onTap(){
		}
		
	}
	
	/**
	 * EnableStone is decided in getTicket. When it is false, closing the message only clears the
	 * selection, with no stone offer.
	 */
	private class TicketWaitTimeMessageListener implements DrawableMessageListener{
		final boolean EnableStone;
		public TicketWaitTimeMessageListener(boolean enableStone){
			EnableStone = enableStone;
		}
		
		public void onTapToMsgEnd(){
			unselectPart();
			ctrMessage.hideMsg();
			if( EnableStone ){
				DrawableSelector drawableSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
				drawableSelector.addValue(
						String.format(SELECTOR_USE_STONE_AC, gStatus.getStone()),
						new UseStoneForTicketACSelectorListener() );
				drawableSelector.addValue(
						SELECTOR_USE_STONE_DC,
						new UseStoneForTicketDCSelectorListener() );
				ctrSelector.showSelector(drawableSelector);
			}
		}
		
		public void onTap(){
		}
		
	}
	
	private class ShortageLVMessageListener implements DrawableMessageListener{
		public void onTapToMsgEnd(){
			unselectPart();
			ctrMessage.hideMsg();
		}
		
		public void onTap(){
		}
		
	}
	
	/**
	 * After an AP shortage, offers to spend one stone on an AP refill, but only when at least one
	 * stone is held.
	 */
	private class ShortageAPMessageListener implements DrawableMessageListener{
		public void onTapToMsgEnd(){
			unselectPart();
			ctrMessage.hideMsg();
			if( gStatus.getStone() > 0 ){
				DrawableSelector drawableSelector = new DrawableSelector(ctr.Window().R(), ctr.System());
				drawableSelector.addValue(
						String.format(SELECTOR_USE_STONE_AC, gStatus.getStone()),
						new UseStoneACSelectorListener() );
				drawableSelector.addValue(
						SELECTOR_USE_STONE_DC,
						new UseStoneDCSelectorListener() );
				ctrSelector.showSelector(drawableSelector);
			}
		}
		
		public void onTap(){
		}
		
	}
	
	/**
	 * Spends a stone, marks the event ticket claimable again and rebuilds the list. The rebuild
	 * recomputes pTicketRemain, so the button can turn white.
	 */
	private class UseStoneForTicketACSelectorListener implements DrawableSelectorListener{
		public void onTap(){
			ctrSelector.hideSelector();
			ctr.playSound(SignalAudioSound.SE_LEVELUP);
			saveUseStoneForTicket();
			reShowList();
		}
		
	}
	
	private class UseStoneForTicketDCSelectorListener implements DrawableSelectorListener{
		public void onTap(){
			ctrSelector.hideSelector();
		}
		
	}
	
	/**
	 * Refills AP without rebuilding the list. The row was already unselected, so the player
	 * selects the quest again.
	 */
	private class UseStoneACSelectorListener implements DrawableSelectorListener{
		public void onTap(){
			ctrSelector.hideSelector();
			ctr.playSound(SignalAudioSound.SE_LEVELUP);
			saveUseStone();
		}
		
	}
	
	private class UseStoneDCSelectorListener implements DrawableSelectorListener{
		public void onTap(){
			ctrSelector.hideSelector();
		}
		
	}
	
	@Override
	public void drag(PointF stDragPoint, PointF edDragPoint, boolean isDropIn, boolean isDropOut){
		
		super.drag(stDragPoint, edDragPoint, isDropIn, isDropOut);
		
	}
	
	/**
	 * Both remain texts may be null, since initialTicket drops pTicketRemain whenever the ticket
	 * can be claimed.
	 */
	@Override
	public void update(){
		super.update();
		
		if( dName != null ){
			dName.update();
		}
		
		if( pNameRemain != null ){
			pNameRemain.update();
		}
		
		if( dCancel != null ){
			dCancel.update();
		}
		
		if( dShop != null ){
			dShop.update();
		}
		
		if( dTicket != null ){
			dTicket.update();
		}
		
		if( pTicketRemain != null ){
			pTicketRemain.update();
		}
		
	}
	
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		
		if( dName != null ){
			dName.draw(canvas);
		}
		
		if( pNameRemain != null ){
			pNameRemain.draw(canvas);
		}
		
		if( dCancel != null ){
			dCancel.draw(canvas);
		}
		
		if( dShop != null ){
			dShop.draw(canvas);
		}
		
		if( dTicket != null ){
			dTicket.draw(canvas);
		}
		
		if( pTicketRemain != null ){
			pTicketRemain.draw(canvas);
		}
		
	}
	
	/**
	 * Takes one stone and sets AP to max in both the display status and the game status. It
	 * records the AP update time, then saves. For example, stone 3 and max AP 20 become stone 2
	 * and AP 20.
	 */
	private void saveUseStone(){
		
		int stone = gStatus.getStone() - 1;
		
		pStatus.setStone(stone, ctr.System());
		gStatus.setStone(stone);
		pStatus.setAP(gStatus.getMaxAp(), gStatus.getMaxAp(), ctr.System());
		gStatus.setAp(gStatus.getMaxAp());
		gStatus.saveApUpdatedAt(ctr.Context());
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
	}
	
	/**
	 * The stone is saved before the event's area is flipped to non-negative by saveTicketActive.
	 */
	private void saveUseStoneForTicket(){
		int stone = gStatus.getStone() - 1;
		
		pStatus.setStone(stone, ctr.System());
		gStatus.setStone(stone);
		GameDatabase.saveGameStatus(gStatus, ctr.System(), ctr.Context());
		
		saveTicketActive();
	}
	
	/**
	 * Reloads the ticket record every time showList runs. A missing record is created with 6
	 * tickets. The button counts as claimable only when the event exists, its remaining time is at
	 * least 0 and its area is at least 0. Otherwise it turns gray and gets a yellow wait text.
	 */
	private void initialTicket(){
		ticketQuest = gOnlineEvent.getEvent(99999);
		
		ticketMaterialSignal = GameEventQuest.TICKET;
		ticketMaterialData = GameDatabase.loadGameDataMaterial(
				ticketMaterialSignal.Id(),
				ctr.System(),
				ctr.Context());
		
		// Starts at 0 for a missing record, and saveTicket(6) below then raises it to 6.
		ticketMaterialCt = (ticketMaterialData == null) ? 0 : ticketMaterialData.getCt();
		
		if( ticketMaterialData == null ){
			saveTicket(6);
		}
		
		if( ticketQuest != null && ticketQuest.getRemainTime() >= 0 && ticketQuest.getArea() >= 0 ){
			pTicketRemain = null;
			dTicket.setTextColor(Color.WHITE);
			
		}else{	//次の発行まで残り
			// Left empty when there is no event or its remaining time is negative, so the gray
			// button shows no countdown.
			final String REMAIN_STR = (ticketQuest == null || ticketQuest.getRemainTime() < 0) ? "" : "つぎのはいふまで" + ticketQuest.getRemainTimeStr();
			
			pTicketRemain = TextUtil.generate(dTicket.R(), ctr.System());
			pTicketRemain.setText(REMAIN_STR);
			pTicketRemain.setTextAlign(2, 0);
			pTicketRemain.setTextSize(TEXT_SIZE);
			pTicketRemain.setTextColor(Color.YELLOW);
			dTicket.setTextColor(Color.GRAY);
		}
	}
	
	/**
	 * When not claimable, the stone option needs an event with remaining time strictly above 0
	 * plus at least one stone. When claimable, it adds 6 tickets and marks the event claimed, then
	 * rebuilds so the button turns gray.
	 */
	private void getTicket(){
		if( pTicketRemain != null ){
			final boolean EnableStone = ( ticketQuest != null && ticketQuest.getRemainTime() > 0 && gStatus.getStone() > 0 );
			ctrMessage.showMsg(MsgUtil.generateTicketWaitTime(EnableStone, ctr.Window().R(), ctr.System()), new TicketWaitTimeMessageListener(EnableStone));
		}else{
			ctr.Audio().playSound(SignalAudioSound.SE_LEVELUP);
			saveTicket(6);
			saveTicketDisactive();
			reShowList();
		}

	}
	
	/**
	 * Adds ct to the cached count when a record exists, or else creates a record holding ct alone,
	 * then saves it. For example, a count of 2 with ct -1 becomes 1, and a missing record with ct
	 * 6 becomes 6.
	 */
	private void saveTicket(int ct){
		if( ticketMaterialData != null ){
			ticketMaterialData.setCt(ticketMaterialCt + ct);
		}else{
			ticketMaterialData = new GameDataMaterial();
			ticketMaterialData.setSignalId(GameEventQuest.TICKET.Id());
			ticketMaterialData.setCt(ct);
		}
		
		ticketMaterialCt = ticketMaterialData.getCt();
		GameDatabase.saveGameDataMaterial(ticketMaterialData, ctr.System(), ctr.Context());
	}
	
	/**
	 * A non-negative area marks the ticket as claimable. A claimed area is stored as ~area, which
	 * this turns back, so -4 becomes 3 and -1 becomes 0. With no event this does nothing.
	 */
	private void saveTicketActive(){
		if( ticketQuest == null ) return;
		
		ticketQuest.setArea(ticketQuest.getArea() < 0 ? ~ticketQuest.getArea() : ticketQuest.getArea());
		GameDatabase.saveGameDataOnlineEvent(ticketQuest, ctr.System(), ctr.Context());
	}
	
	/**
	 * Inverse of saveTicketActive: 3 becomes -4 and 0 becomes -1. initialTicket treats a negative
	 * area as already claimed.
	 */
	private void saveTicketDisactive(){
		if( ticketQuest == null ) return;
		
		ticketQuest.setArea(ticketQuest.getArea() < 0 ? ticketQuest.getArea() : ~ticketQuest.getArea());
		GameDatabase.saveGameDataOnlineEvent(ticketQuest, ctr.System(), ctr.Context());
	}
	
}

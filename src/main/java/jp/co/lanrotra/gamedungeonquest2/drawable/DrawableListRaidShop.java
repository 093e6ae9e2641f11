/*
 * Shows a paged list of raid shop trades, each turning a stock of one material into up to two
 * rewards, which may be items or coins. showList takes either the given material list or, for the
 * extra-item list, materials loaded from GameDatabase by id. It expands each material into its
 * SignalRaidShopItem trades and builds drawable entries only for the trades on the current page. A
 * tap goes first to the base list, then to the cancel and page buttons, then to the entries. Page
 * changes and finished purchases call reShowList, which reuses the arguments stored by the last
 * showList, so showList must run first. Choosing an affordable entry saves the rewards and the
 * deducted material, updates coins on both status objects and rebuilds the list once the result
 * message is dismissed.
 */
package jp.co.lanrotra.gamedungeonquest2.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import jp.co.lanrotra.gamedungeonquest2.data.GameDatabase;
import jp.co.lanrotra.gamedungeonquest2.drawable.listener.DrawableListRaidShopListener;
import jp.co.lanrotra.gamedungeonquest2.game.GameRaidShopItem;
import jp.co.lanrotra.gamedungeonquest2.game.data.GameDataMaterial;
import jp.co.lanrotra.gamedungeonquest2.game.status.GameStatus;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalAudioSound;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalImage;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalMaterial;
import jp.co.lanrotra.gamedungeonquest2.signal.SignalRaidShopItem;
import jp.co.lanrotra.gamedungeonquest2.util.IconUtil;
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

public class DrawableListRaidShop
	extends DrawableList
{
	/**
	 * Black at alpha 192 of 255, applied through a DrawableColorEffect in the constructor.
	 */
	private final static int BG_COLOR	= Color.argb( 192, 0x00, 0x00, 0x00 );
	/**
	 * List area given to the base class; each button is placed from this rectangle.
	 */
	private final static RectF AREA		= new RectF( 10.0F, 40.0F, 470.0F, 680.0F );
	/**
	 * Added to the point MyCalc.centerBottom gives for the cancel button in the area; the page row
	 * uses PAGE_OFFSET, 60 further down.
	 */
	private final static PointF CANCEL_OFFSET	= new PointF(   0.0F, 60.0F );
	private final static PointF PAGE_OFFSET		= new PointF(   0.0F, 120.0F );
	private final static int TEXT_SIZE = 20;
	private final static String CANCEL_STR	= "とじる";
	private final static String PAGEC_STR	= "%d/%d";
	private final static String PAGEL_STR	= "←";
	private final static String PAGER_STR	= "→";
	/**
	 * Entries per page for the extra-item list; the raid list below fits 7.
	 */
	private final static int PAGE_PARTS_MAX_ITEM = 5;
	private final static int PAGE_PARTS_MAX_RAID = 7;
	
	//=================================================================================================
	//
	// コールバック
	//
	//=================================================================================================
	
	private DrawableListRaidShopListener callback		= null;
	
	//=================================================================================================
	//
	// ＵＩ制御
	//
	//=================================================================================================
	
	private DrawableText dCancel 	= null;
	/**
	 * Page indicator, showing "pageCur/pageMax" through PAGEC_STR, for example "2/3".
	 */
	private DrawableText dPageC 	= null;
	private DrawableText dPageL 	= null;
	private DrawableText dPageR 	= null;
	
	/**
	 * Page numbers start at 1; showList recomputes pageMax on every call.
	 */
	private int pageCur 			= 0;
	private int pageMax 			= 0;
	
	/**
	 * Stored by showList so reShowList can rebuild the same list after a page change or a
	 * purchase.
	 */
	private List<GameDataMaterial>	pMaterialDatas	= null;
	private GameStatus				gStatus			= null;
	private DrawableStatus			pStatus			= null;
	private boolean					pIsExItem		= false;
	
	//=================================================================================================
	//
	// コンストラクタ
	//
	//=================================================================================================
	
	public DrawableListRaidShop(
		RectF window,
		SurfaceViewController surfaceViewCtr,
		SceneMgrController scnMgrCtr,
		DrawableMessageController ctrMessage,
		DrawableSelectorController ctrSelector
	)
	{
		super(
			SignalImage.LIST, window, AREA,
			surfaceViewCtr, scnMgrCtr, ctrMessage, ctrSelector
		);
		
		//-------------------------------------------------------------------------------------
		// キャンセルボタン
		//-------------------------------------------------------------------------------------
		
		this.dCancel = TextUtil.generate( SignalImage.BTN1, ctr.System() );
		// The cancel button is centred under the list area, shifted down by CANCEL_OFFSET.
		this.dCancel.P( MyCalc.add( MyCalc.centerBottom( this.dCancel.R(), this.area ), CANCEL_OFFSET ) );
		this.dCancel.setText( CANCEL_STR );
		this.dCancel.setTextAlign( 1, 1 );
		this.dCancel.setTextSize( TEXT_SIZE );
		
		//-------------------------------------------------------------------------------------
		// ページボタン
		//-------------------------------------------------------------------------------------
		
		this.pageCur	= 1;
		this.pageMax	= 1;
		
		this.dPageC = TextUtil.generate( SignalImage.BTN1, ctr.System() );
		this.dPageC.P( MyCalc.add( MyCalc.centerBottom( this.dPageC.R(), this.area ), PAGE_OFFSET ) );
		this.dPageC.setText( String.format( PAGEC_STR, this.pageCur, this.pageMax ) );
		this.dPageC.setTextAlign( 1, 1 );
		this.dPageC.setTextSize( TEXT_SIZE );
		// At alpha 255 the page buttons are inactive, because tapOnBtn only accepts a page tap
		// when alpha is 0 or less; showList switches them on as needed.
		this.dPageC.setAlpha( 255 );
		
		this.dPageL = TextUtil.generate( SignalImage.BTN2, ctr.System() );
		this.dPageL.P( MyCalc.add( MyCalc.leftBottom( this.dPageL.R(), this.area ), PAGE_OFFSET ) );
		this.dPageL.setText( PAGEL_STR );
		this.dPageL.setTextAlign( 1, 1 );
		this.dPageL.setTextSize( TEXT_SIZE );
		this.dPageL.setAlpha( 255 );
		
		this.dPageR = TextUtil.generate( SignalImage.BTN2, ctr.System() );
		this.dPageR.P( MyCalc.add( MyCalc.rightBottom( this.dPageR.R(), this.area ), PAGE_OFFSET ) );
		this.dPageR.setText( PAGER_STR );
		this.dPageR.setTextAlign( 1, 1 );
		this.dPageR.setTextSize( TEXT_SIZE );
		this.dPageR.setAlpha( 255 );
		
		//-------------------------------------------------------------------------------------
		
		DrawableColorEffect effect = new DrawableColorEffect();
		effect.setColor( this.BG_COLOR );
		this.setEffect( effect );
	}
	
	//=================================================================================================
	//
	// コールバックを設定
	//
	//=================================================================================================
	
	public void setCallback( DrawableListRaidShopListener callback )
	{
		this.callback = callback;
	}
	
	//=================================================================================================
	//
	// リストを開く
	//
	//=================================================================================================
	
	public void showList(
		List<GameDataMaterial>	mDatas,
		GameStatus				g,
		DrawableStatus			s,
		boolean					isExItem
	)
	{
		// Entries per page: 5 for the extra-item list, 7 for the raid list, chosen by isExItem below.
		int pageItemMax = 0;
		
		// For the extra-item list mDatas is ignored, and the list is reloaded from the database on
		// every call, so reShowList also picks up saved counts.
		if ( isExItem )
		{
			this.pMaterialDatas = new ArrayList<GameDataMaterial>();
			for ( Integer id : SignalRaidShopItem.findByExItems() )
			{
				GameDataMaterial mg = GameDatabase.loadGameDataMaterial( id, ctr.System(), ctr.Context() );
				// Ids that have no stored material record are left out of the list.
				if ( mg == null ){ continue; }
				
				this.pMaterialDatas.add( mg );
			}
			pageItemMax = PAGE_PARTS_MAX_ITEM;
		}
		else
		{
			this.pMaterialDatas = mDatas;
			pageItemMax = PAGE_PARTS_MAX_RAID;
		}
		
		this.gStatus 	= g;
		this.pStatus 	= s;
		this.pIsExItem	= isExItem;
		
		//-------------------------------------------------------------------------------------
		// ページングのために下処理をかける
		//-------------------------------------------------------------------------------------
		
		int pageItemCt = 0; 	// 現在のページに追加した個数
		
		// Reset so that pageMax counts the pages of the whole trade list, not only up to the
		// current page.
		this.pageMax = 1;
		List<DrawableParts> drawItems = new ArrayList<DrawableParts>();
		
		for ( GameDataMaterial mg : this.pMaterialDatas )
		{
			// One material can match several trades, and each trade takes one slot on a page.
			for ( SignalRaidShopItem sig : SignalRaidShopItem.findByKey( mg.getSignalId() ) )
			{
				// 次のページに繰り上げるか確認
				if ( ++pageItemCt > pageItemMax )
				{
					// With 5 per page, the 6th trade overflows: pageMax becomes 2 and it becomes
					// slot 1 of page 2. Twelve trades give pages of 5, 5 and 2, so pageMax is 3.
					this.pageMax++;
					pageItemCt = 1;
				}
				
				// 現在のページの商品のみセットする
				if ( this.pageCur != this.pageMax ){ continue; }
				
				// Entries are built only for the current page. Trades on later pages still counted
				// toward pageMax above.
				GameRaidShopItem itm = new GameRaidShopItem( mg, sig );
				
				int color;
				// Affordable trades are white and the rest grey; onSelectedPart rejects the grey
				// ones as well.
				if ( itm.isEnough() ){ color = Color.WHITE; }else{ color = Color.GRAY; }
				
				DrawableParts dItem = new DrawableParts( this.dListImageCache );
				
				// マテリアルデータ用のアイコンとテキストを作成
				dItem.addPartDrawable( this.createListPart(
					dItem, mg.getModel(),
					mg.getName() + " " + mg.getCt() + "/" + itm.getNeed(),
					color, new PointF( 12, 8 )
				)  );
				
				// 矢印を挿入
				dItem.addPartDrawable( this.createListPart(
					dItem, null, "↓",
					color, new PointF( 26, 36 )
				)  );
				
				// アイテムを挿入
				if ( itm.isEnableItem1() ) {
					// Rows are 28 px apart: the material at y 8, the arrow at 36, the first reward
					// at 64 and the second at 92.
					dItem.addPartDrawable( this.createListPart(
						dItem, itm.getModelItem1(), itm.getNameItem1() + "x" + itm.getNumItem1(),
						color, new PointF( 12, 64 )
					)  );
				}
				if ( itm.isEnableItem2() ) {
					dItem.addPartDrawable( this.createListPart(
						dItem, itm.getModelItem2(), itm.getNameItem2() + "x" + itm.getNumItem2(),
						color, new PointF( 12, 92 )
					)  );
				}
				
				// リストに追加
				dItem.setKey( itm );
				// The key carries the trade to onSelectedPart when the entry is chosen.
				drawItems.add( dItem );
			}
		}
		
		//-------------------------------------------------------------------------------------
		// 表示アイテムが無いなら
		//-------------------------------------------------------------------------------------
		
		if ( drawItems.size() <= 0 )
		{
			// 表示ページが２以上なら１に戻して再描画
			if ( this.pageCur > 1 ){
				this.pageCur = 1;
				// Recursing with page 1 cannot loop. Page 1 either has entries or takes the onHide
				// branch.
				this.reShowList();
			}
			else{
				
				if ( this.callback != null )
				{
					// Page 1 is empty only when no trade exists at all, so the list is not shown
					// and the listener is asked to hide.
					this.callback.onHide();
				}
			}
			
			return;
		}
		
		//-------------------------------------------------------------------------------------
		// ページボタンを表示
		//-------------------------------------------------------------------------------------
		
		this.pageCur = this.pageCur > this.pageMax	? this.pageMax : this.pageCur;
		
		if ( this.pageMax > 1 )
		{
			// Alpha 0 marks a page control as active. The indicator text is refreshed only when
			// there is more than one page.
			this.dPageC.setAlpha( 0 );
			this.dPageC.setText( String.format( this.PAGEC_STR, this.pageCur, this.pageMax ) );
		}
		else
		{
			this.dPageC.setAlpha( 255 );
		}
		
		if ( this.pageCur > 1 )
		{
			// The left button is active on any page after the first.
			this.dPageL.setAlpha( 0 );
		}
		else
		{
			this.dPageL.setAlpha( 255 );
		}
		
		if ( this.pageMax > this.pageCur )
		{
			// The right button is active while later pages exist.
			this.dPageR.setAlpha( 0 );
		}
		else
		{
			this.dPageR.setAlpha( 255 );
		}
		
		//-------------------------------------------------------------------------------------
		// 全てのリストを登録
		//-------------------------------------------------------------------------------------
		
		this.show( drawItems );
	}
	
	private void reShowList()
	{
		// Rebuilds with the current pageCur.
		this.showList( this.pMaterialDatas, this.gStatus, this.pStatus, this.pIsExItem );
	}
	
	//=================================================================================================
	//
	// リストを閉じる
	//
	//=================================================================================================
	
	public void hideList()
	{
		this.hide();
	}
	
	//=================================================================================================
	//
	// リストパーツ作成
	//
	//=================================================================================================
	
	private Drawable createListPart(
		Drawable baseRect,
		String model, 
		String text,
		int color,
		PointF offset
	)
	{
		// Each part covers the whole entry rectangle; the offset places its icon and text inside
		// it.
		DrawableParts parts = new DrawableParts( baseRect.R() );
		
		//-------------------------------------------------------------------------------------
		// アイコン
		//-------------------------------------------------------------------------------------
		
		if ( model != null )
		{
			Drawable icon = IconUtil.getIcon( model, ctr.System() );
			
			// The icon sits at the part origin plus the given offset.
			icon.P( MyCalc.add( parts.P(), offset ) );
			
			// The text is moved right by 1.5 icon widths, which leaves half an icon of gap. For
			// example, a 24 px icon turns an x offset of 12 into 48.
			offset = MyCalc.addX( offset, icon.W() + ( icon.W() / 2.0F ) );
			
			parts.addPartDrawable( icon );
		}
		
		//-------------------------------------------------------------------------------------
		// テキスト
		//-------------------------------------------------------------------------------------
		
		if ( text != null )
		{
			// The text drawable spans the full part and is aligned top-left (0, 0), so
			// setTextOffset alone decides where the text starts.
			DrawableText dg = TextUtil.generate( parts.R(), ctr.System() );
			dg.P( parts.P() );
			dg.setText( text );
			dg.setTextColor( color );
			dg.setTextAlign( 0, 0 );
			// Without an icon, as in the arrow row, the text starts at the offset it was given.
			dg.setTextOffset( offset );
			dg.setTextSize( TEXT_SIZE );
			
			parts.addPartDrawable( dg );
		}
		
		//-------------------------------------------------------------------------------------
		
		return parts;
	}
	
	//=================================================================================================
	//
	// オーバーライドメソッド
	//
	//=================================================================================================
	
	@Override
	public void clear()
	{
		// Only the buttons owned by this class are cleared here.
		if ( this.dCancel != null ){ this.dCancel.clear(); }
		
		if ( this.dPageC != null ){ this.dPageC.clear(); }
		if ( this.dPageL != null ){ this.dPageL.clear(); }
		if ( this.dPageR != null ){ this.dPageR.clear(); }
	}

	@Override
	public boolean tap( PointF pTap )
	{
		// When the base list's tap returns true, this returns false without checking the buttons
		// or the entries.
		if ( super.tap( pTap ) ){ return false; }
		
		// Buttons are checked before entries, so a button that overlaps an entry takes the tap.
		if ( this.tapOnBtn( pTap ) ){ return true; }
		if ( this.tapOnParts( pTap ) ){ return true; }
		
		return false;
	}
	
	private boolean tapOnBtn( PointF pTap )
	{
		if ( 
			( this.dCancel != null ) &&
			( this.dCancel.collision( pTap ) )
		)
		{
			// The cancel button has no alpha check and works on every page. Its action runs when
			// the tap motion ends.
			this.tapOnDrawable( this.dCancel, SignalAudioSound.SE_BUTTON, new DrawableListener(){
				@Override public void onMotionEnd(){
					
					if ( callback != null ){ callback.onHide(); }
					
					hideList();
				}
			});
			
			return true;
		}
		else if ( 
			( this.dPageL != null ) &&
			( this.dPageL.collision( pTap ) ) &&
			( this.dPageL.getAlpha() <= 0 )
		)
		{
			this.tapOnDrawable( this.dPageL, SignalAudioSound.SE_BUTTON, new DrawableListener(){
				@Override public void onMotionEnd(){
					
					// Clamped at 1, so a repeated tap cannot go below the first page.
					pageCur = Math.max( 1, pageCur - 1 );
					reShowList();
				}
			});
			
			return true;
		}
		else if ( 
			( this.dPageR != null ) &&
			( this.dPageR.collision( pTap ) ) &&
			( this.dPageR.getAlpha() <= 0 )
		)
		{
			this.tapOnDrawable( this.dPageR, SignalAudioSound.SE_BUTTON, new DrawableListener(){
				@Override public void onMotionEnd(){
					
					// Clamped at pageMax from the last showList.
					pageCur = Math.min( pageMax, pageCur + 1 );
					reShowList();
				}
			});
			
			return true;
		}
		
		return false;
	}
	
	@Override
	protected void onSelectedPart( DrawableParts parts )
	{
		// Skips entries with no key. showList sets a GameRaidShopItem key on every entry it
		// builds.
		if ( parts.getKey() == null ){ return; }
		
		// 足りなければ実行しない
		GameRaidShopItem itm = (GameRaidShopItem) parts.getKey();
		// A trade whose material is short does nothing, not even a sound.
		if ( ! itm.isEnough() ){ return; }
		
		// 保存
		this.saveMaterial( itm );
		
		// The sound plays only after the save succeeds without throwing.
		ctr.playSound( SignalAudioSound.SE_LEVELUP );
		
		ctrMessage.showMsg( 
			MsgUtil.generateRaidShopExecuted( itm, ctr.Window().R(), ctr.System() ), new DrawableMessageListener(){

				@Override public void onTapToMsgEnd(){
					
					ctrMessage.hideMsg();
					// Rebuilds after the message so counts, colours and page buttons show the new
					// stock.
					reShowList();
				}

				@Override
				public void onTap()
				{
				}
		});
	}
	
	@Override
	protected void onUnSelectedPart(){}

	@Override
	public void drag(
		PointF pDragPrev,
		PointF pDragNow,
		boolean isFirst,
		boolean isLast
	){
		super.drag( pDragPrev, pDragNow, isFirst, isLast );
	}
	
	//=================================================================================================
	//
	// 描画
	//
	//=================================================================================================
	
	@Override
	public void update()
	{
		// The list updates and draws before the buttons, so the buttons are drawn on top of the
		// entries.
		super.update();
		
		if ( this.dCancel != null ){ this.dCancel.update(); }
		
		if ( this.dPageC != null ){ this.dPageC.update(); }
		if ( this.dPageL != null ){ this.dPageL.update(); }
		if ( this.dPageR != null ){ this.dPageR.update(); }
	}
	
	@Override
	public void draw( Canvas canvas )
	{
		super.draw( canvas );
		
		if ( this.dCancel != null ){ this.dCancel.draw( canvas ); }
		
		if ( this.dPageC != null ){ this.dPageC.draw( canvas ); }
		if ( this.dPageL != null ){ this.dPageL.draw( canvas ); }
		if ( this.dPageR != null ){ this.dPageR.draw( canvas ); }
	}
	
	//=================================================================================================
	//
	// ボタンアクション
	//
	//=================================================================================================
	
	private void saveMaterial( GameRaidShopItem itm )
	{
		// Both rewards are granted first; then the material cost is deducted and saved.
		this.saveMaterial(
			itm.isEnableItem1(), itm.isCoinItem1(), itm.getSignalItem1(), itm.getNumItem1()
		);
		
		this.saveMaterial(
			itm.isEnableItem2(), itm.isCoinItem2(), itm.getSignalItem2(), itm.getNumItem2()
		);
		
		GameDataMaterial mg = itm.getMaterial();
		// For example, a stock of 10 with a need of 3 is saved as 7. isEnough was checked by the
		// caller, so the count does not go below zero through this path.
		mg.setCt( mg.getCt() - itm.getNeed() );
		
		GameDatabase.saveGameDataMaterial( mg, ctr.System(), ctr.Context() );
	}
	
	private void saveMaterial( boolean isEnable, boolean isCoin, SignalMaterial sig, int num )
	{
		// A disabled reward slot changes nothing.
		if ( ! isEnable ){ return; }
		
		// A coin reward takes precedence over sig: the coin total is raised and saved, and the
		// material store is not touched.
		if ( isCoin )
		{
			int coin = this.gStatus.getCoin() + num;
			this.gStatus.setCoin( coin );
			// Mirrors the new total on the on-screen status before the game status is saved.
			this.pStatus.setCoin( coin, ctr.System() );
			GameDatabase.saveGameStatus( this.gStatus, ctr.System(), ctr.Context() );
		}
		else if ( sig != null )	// nullだったとき save しないようにしとく
		{
			// A material reward adds to any stored count for that id.
			GameDataMaterial mg = GameDatabase.loadGameDataMaterial( sig.Id(), ctr.System(), ctr.Context() );
			
			if ( mg != null )
			{
				mg.setCt( mg.getCt() + num );
			}
			else
			{
				// With no record yet, a new one is created whose count is exactly num.
				mg = new GameDataMaterial();
				mg.setSignalId( sig.Id() );
				mg.setCt( num );
			}
			
			GameDatabase.saveGameDataMaterial( mg, ctr.System(), ctr.Context() );
		}
	}	
}

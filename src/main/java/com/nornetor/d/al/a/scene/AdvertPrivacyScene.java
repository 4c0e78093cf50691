/*
 * Shows the advert privacy choice: an optional title, a heading, a main text and an advert text
 * listing the active advert slot names, followed by two buttons. canHandle recognises either
 * button by its kind, stores the personalized or non-personalized status under AdvertPrivacyStatus
 * in the controller's listeners, and finishes the scene. The three text styles are either fixed
 * style 4 or built at sizes relative to the app base, depending on a flag of the primary font.
 * That same flag decides whether the buttons go in separate rows or together in one joint node.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.entity.JointNode;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;

public class AdvertPrivacyScene extends SceneTitle
{
	/**
	 * When true, every node created through createSplitNode is activated right away.
	 */
	private boolean privacyDirty;
	/**
	 * Holds 80 and 81, the same kinds the two buttons are created with.
	 */
	private static final PairSet PRIVACY_PAIRS = new PairSet (
		new int[] {508, 80, 508, 81}
	);
	
	/** 589505315 selects the default button style. */
	private int privacyFlag = 589505315;

	public AdvertPrivacyScene (SocialScene w, int depth, int userKindId, ViewConfig config)
	{
		super (w, depth, userKindId, config);
		if (userKindId == 0)
		{
			addFlagsAt (3, 4);
		}
		
		showBoundingBox ("sceneOverlayBBoxLarge");
		setRegion (0, PRIVACY_PAIRS);
	}

	/**
	 * With the default marker, the style is the secondary style in full screen and app style 8
	 * otherwise. Any other value is used directly as an app style index.
	 */
	protected TextLayout getButtonStyle ()
	{
		return privacyFlag == 589505315 ?
				(isFullScreen () ? getSecondaryStyle () : getApp ().getNode (8)) :
				getApp ().getNode (privacyFlag);
	}

	@Override
	protected SceneNode getDefaultChild ()
	{
		ListScene w = getApp ();
		Dispatcher d = getOverlay ();
		FloatControl rows = (FloatControl) w.newObjectOfType(505);

		FontManager fonts = w.getFontManager ();
		TextLayout titleStyle = getPrimaryStyle ();
		TextLayout textStyle = getSecondaryStyle ();
		
		// The text heights are fractions of base value 1, namely 4%, 5% and 3%; a base of 1000
		// gives 40, 50 and 30.
		float rel_title = w.getBase (1);
		float titleHeight = 0.04f * rel_title;
		float mainHeight = 0.05f * rel_title;
		float advHeight = 0.03f * rel_title;
		
		// Fonts with flag 4096 use style 4 for all three texts. Other fonts get new entries built
		// from the text and title font names at the heights above.
		boolean isSp = titleStyle.getFont ().hasFlag (4096);
		TextLayout privacyTitleStyle, mainStyle, outerStyle;
		if (isSp)
		{
			privacyTitleStyle = w.getNode (4);
			mainStyle = w.getNode (4);
			outerStyle = w.getNode (4);
		}
		else
		{
			
			privacyTitleStyle = fonts.createEntryAt (fonts.loadGlyphDefault (
					textStyle.getFont ().getName ()), -4, titleHeight);
			mainStyle = fonts.createEntryAt (fonts.loadGlyphDefault (
					titleStyle.getFont ().getName ()), -4, mainHeight);
			outerStyle = fonts.createEntryAt (fonts.loadGlyphDefault (
					textStyle.getFont ().getName ()), -4, advHeight);
		}

		// Every style is updated before use, including the ones just created.
		privacyTitleStyle.ensureUpdated ();
		mainStyle.ensureUpdated ();
		outerStyle.ensureUpdated ();
		
		NameElement pp_title = w.newRefAt (1633972340);
		float descSep = textStyle.getScaledHeight () / 2;
		// With flag 8 in word 3, the title goes to split mode and the dispatcher depth is set to
		// 3. Otherwise the title becomes a text row followed by a gap of half the text style's
		// height.
		if (hasFlagWord (3, 8))
		{
			setSplitMode (pp_title, false);
			d.setDepth (3);
		}
		else
		{
			TextNode tn = w.createTextNode ();
			tn.setFormat (pp_title, titleStyle);
			rows.childAdded (tn);
			rows.setValue (descSep);
		}
		
		TextNode tn = w.createTextNode ();
		tn.setFormat (w.newRefAt (1633972324), privacyTitleStyle);
		rows.childAdded (tn);
		
		StringTable strings = getResources ();
		
		// Main section
		tn = w.createTextNode ();
		tn.setFormat (w.newRefAt (1633972337), mainStyle);
		rows.childAdded (tn);
		
		String adv = strings.getDescription (1633972333);
		// Without active slot names, the advert text stands alone. With them, a format label
		// filled with the names joined by ", " is appended, so slots A and B give "A, B".
		String thirdPartyList[] = getGame ().getAdvertManager ().getActiveSlotNames ();
		if (thirdPartyList != null)
		{
			String companySeparator = ", ";
			String companies = StringUtils.format (strings.getDescription (1633972336), (Object) StringUtils.join (thirdPartyList, companySeparator));
			adv = StringUtils.joinWithGap (adv, companies);
		}
		
		tn = w.createTextNode ();
		tn.setFormat (w.newNamedRef (adv), outerStyle);
		rows.childAdded (tn);
		
		rows.setValue (descSep);

		TextLayout cLabels = getButtonStyle ();
		if (isSp)
		{
			SceneNode yes = addEntityWith (80, null, cLabels);
			yes.setKind (1633972345);
			rows.childAdded (yes);
	
			SceneNode no = addEntityWith (81, null, cLabels);
			no.setKind (1633972334);
			rows.childAdded (no);
		}
		else
		{
			// In this layout, both buttons are placed side by side in one joint node through
			// addOverlays instead of taking a row each.
			JointNode ec = (JointNode) w.newObjectOfType(23);
			ec.setGap (0, 1.7014117E38F, 9);
			ec.setFlag (2, true);

			addOverlays (ec, cLabels, 0);
			rows.add (ec);
		}

		addChildNode (d);
		d.setPrimaryChild (rows);
		d.getLayout ().setOwner ((ItemContainer) rows);
		return d;
	}

	@Override
	protected StateNode createSplitNode (int kind, ElementCounter c)
	{
		StateNode n = super.createSplitNode (kind, c);
		if (privacyDirty)
		{
			n.activate ();
		}
		return n;
	}

	/**
	 * Adds the personalized (kind 80) and non-personalized (kind 81) buttons with the same kinds
	 * as the separate-row layout, so canHandle works for either layout.
	 */
	protected void addOverlays (ItemContainer row, TextLayout cLabels, int advertPrivacyKind)
	{
		SceneNode yes = addEntityWith (80, null, cLabels);
		yes.setKind (1633972345);
		row.add (yes);

		SceneNode no = addEntityWith (81, null, cLabels);
		no.setKind (1633972334);
		row.add (no);
	}

	@Override
	protected void onPostLayout ()
	{
		super.onPostLayout ();
	}

	@Override
	protected boolean canHandle (SceneNode n)
	{
		// Only nodes that the base class leaves unhandled are checked; any other kind stays
		// unhandled and false is returned.
		boolean handled = super.canHandle (n);
		if (!handled)
		{
			int cm = n.getKind ();
			if (cm == 1633972334)
			{
				getGameManager ().getController ().getListeners ().put ("AdvertPrivacyStatus", (Object) "PrivacyStatusNonPersonalized");
				finishNow ();
				handled = true;
			}
			else if (cm == 1633972345)
			{
				getGameManager ().getController ().getListeners ().put ("AdvertPrivacyStatus", (Object) "PrivacyStatusPersonalized");
				finishNow ();
				handled = true;
			}
		}
		return handled;
	}
}

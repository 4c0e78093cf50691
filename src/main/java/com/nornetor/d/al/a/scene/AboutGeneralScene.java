/*
 * Builds a short about page. The static populateGeneral appends an optional logo carrying the app
 * title, a version line, a credits line, an optional extra item and an empty footer to a row
 * container. getDefaultChild calls it with styles 0 and 2 and places the rows in the overlay
 * dispatcher, and AboutAllScene calls the same method to start its longer list.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.properties.PropertySet;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.BaseScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.engine.render.TextHolder;
import com.nornetor.d.al.animation.ViewConfig;

/** Adds app version and credits below the logo. */
public class AboutGeneralScene extends SceneTitle
{
	public AboutGeneralScene (SocialScene w, int depth, int userKindId, ViewConfig config)
	{
		super (w, depth, userKindId, config);
		setDisplayTitle ("SceneAboutGeneral");
	}
	
	@Override
	protected SceneNode getDefaultChild ()
	{
		ListScene w = getApp ();
		Dispatcher d = getOverlay ();
		
		FloatControl controls = (FloatControl) w.newObjectNoData (505, 0);
		populateGeneral (this, controls, getGame ().getSettings (), getGameManager ().getOptions (),
				w.getNode (0), w.getNode (2));

		addChildNode (d);
		d.setPrimaryChild (controls);
		return d;
	}
	
	/** Add version and credits text */
	static void populateGeneral (BaseScene w1, FloatControl rows, PropertySet j2meSettings, PropertySet appSettings,
			TextLayout cTitle, TextLayout cText)
	{
		// Horizontal margin passed to every text node added here.
		int horizMargins = 36;
		ListScene parent = (ListScene) rows.getStage ();
		StringTable strings = parent.getStringTable ();
		String title = strings.getDescription (1634759785);
		
		String version = j2meSettings.getString ("APP_VERSION");
		// The APP_VERSION setting is inserted into a format label. The credits then combine two
		// labels through a third format label, with the sub-credits first.
		version = StringUtils.format (strings.getDescription (1986359923), (Object) version);
		String credits = strings.getDescription (1668903472);
		String subCredits = strings.getDescription (1668246896);
		credits = StringUtils.format (strings.getDescription (1668315508), new Object[] {subCredits, credits});
		
		// The logo is optional, and its title is set only on a TextHolder.
		SceneNode logo = (SceneNode) parent.newObjectNoCache (510, 2, null);
		
		if (logo != null)
		{
			if (logo instanceof TextHolder)
			{
				TextHolder title2 = (TextHolder) logo;
				title2.getTextNode ().setFormat (new LiteralElement (title), cTitle);
			}
			rows.childAdded (logo);
		}
		
		TextNode top = parent.createTextNode ();
		top.setFormat (new LiteralElement ("\n" + version), cText, horizMargins);
		rows.childAdded (top);
		
		TextNode middle = parent.createTextNode ();
		middle.setFormat (new LiteralElement (credits), cText, horizMargins);
		rows.childAdded (middle);
		
		// The extra item is skipped when its description equals the #ERR# marker. When bit 8 of
		// EXTERNAL_LINKS_ENABLED is clear, the item is still added but with its flag state
		// cleared.
		String txtId = strings.getDescription (1752002663);
		if (!txtId.equals ("#ERR#"))
		{
			Binding ref = new Binding (new LiteralElement (txtId), cText);
			ref.label = txtId;
			StateNode item = w1.addEntity (12, ref);
			if (!appSettings.hasBit ("EXTERNAL_LINKS_ENABLED", 8))
			{
				item.peekComponent ().setFlagState (false);
			}
			rows.childAdded (item);
		}
		
		TextNode footer = parent.createTextNode ();
		// An empty text node closes the list.
		footer.setFormat (ElementCounter.EMPTY, cText, horizMargins);
		rows.childAdded (footer);
	}
}

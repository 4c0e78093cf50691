/*
 * Builds the full about page as one scrolling list of rows inside the overlay dispatcher. The rows
 * are, in order: the general app info from AboutGeneralScene.populateGeneral, an optional
 * compliance text, an optional external-links item, body texts, a run of numbered label rows read
 * from the string table, and finally privacy and platform link rows. The constructor sets the
 * scroller index and velocity scale through setScrollBounds and queues a media resource with
 * showPage. When pageIndex is not -1, getDefaultChild wraps the rows between a top and a bottom
 * frame, which onAction later sizes to the given bounds, and onKindSet adjusts the velocity and
 * position of the scroller at pageIndex.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.gfx.FlingScroller;
import com.nornetor.text.font.TextLayout;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.scene.ItemContainer;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.grid.PairSet;

/** Full description of the product - game info, credits and external links. */
public class AboutAllScene extends TimedScene
{
	/**
	 * Region layout pairs for setRegion; the constructor passes a new PairSet built from this one
	 * rather than the shared static instance.
	 */
	private static final PairSet layoutSpec = new PairSet (
			new int[] {510, 2, 508, 1}
	);
	
	/** Index of the scroller adjusted in onKindSet(); frames are only created when not -1. */
	private int pageIndex = -1;
	/**
	 * Multiplied by the app scale for pageIndex in onKindSet to get the minimum velocity.
	 */
	private float scrollScale;
	
	/** Frames added above and below the rows. */
	private SceneNode topFrame, bottomFrame;
	
	public AboutAllScene (SocialScene w, int depth, int userKindId, ViewConfig config)
	{
		super (w, depth, userKindId, config, 0);
		setDisplayTitle ("SceneAboutAll");
		
		setRegion (0, new PairSet (layoutSpec));
		// Picks scroller 1 and a scale of minus one fifteenth of app base value 1, so a base of
		// 1200 gives a scale of -80.
		setScrollBounds (1, -getApp ().getBase (1) / 15);
		setOpenerType (2);
		
		showPage (PathUtil.withExtension ("AboutAll", "mp3"), true);
	}
	
	@Override
	protected SceneNode getDefaultChild ()
	{
		ListScene w = getApp ();
		StringTable strings = w.getStringTable ();
		PropertySet j2meSettings = getGame ().getSettings ();
		PropertySet appSettings = getGameManager ().getOptions ();
		
		Dispatcher d = getOverlay ();
		
		// Every section below is appended to this container in turn, so the order of the calls
		// that follow is the order of the rows on screen.
		FloatControl rows = (FloatControl) w.newObjectNoData (505, 0);

		// Style indices used below: 0 for the title, 3 for body text, 5 for bold text and 4 for
		// the medium style, which also serves as the source of the value set after each section.
		TextLayout cTitle = w.getNode (0);
		TextLayout cBody = w.getNode (3);
		TextLayout cBold = w.getNode (5);
		TextLayout cMedium = w.getNode (4);
		
		// onAction uses both frames without a null check, so pageIndex must not be -1 when a
		// layout happens.
		if (pageIndex != -1)
		{
			topFrame = (SceneNode) w.newObjectOfType(12);
			rows.add (topFrame);
			rows.refresh ();
		}
		
		/* App info section */
		
			AboutGeneralScene.populateGeneral (this, rows, j2meSettings, appSettings, cTitle, cBold);
		
		/* Eula */
		
			int txtId = 1633837938;
			// The compliance text is optional. If it has format arguments, a second label is
			// filled into it, and the text is dropped entirely when that second label is missing.
			String export_compliance = strings.getLabel (1886741113);
			if (export_compliance != null)
			{
				if (StringUtils.hasFormatArgs (export_compliance))
				{
					String countries = strings.getLabel (1886741100);
					export_compliance = countries != null ?
							StringUtils.format (export_compliance, (Object) countries) :
							null;
				}
				
				if (export_compliance != null)
				{
					addText (rows, w.newNamedRef (export_compliance), cBold);
					rows.setValueFrom (1, cMedium);
				}
			}
			
			// The links item is returned only when it was actually added, so the medium-style
			// value is set after it only in that case.
			if (addExternalLinks (rows, strings, cBody, j2meSettings, appSettings) != null)
			{
				rows.setValueFrom (1, cMedium);
			}
			
			addText (rows, w.newRefAt (txtId), cBody);
			rows.setValueFrom (1, cMedium);
			
			// Numbered labels are read at indices 0, 1, 2 and so on. A label under the first key
			// becomes a bold row; otherwise a label under the second key becomes a medium row
			// followed by a value. The loop ends at the first index where neither key has a label:
			// with labels at 0 and 1 only, index 2 finds nothing and stops the loop.
			int resourceBase = 0;
			int prevKind = 1668558896;
			
			String savedTitle = null;
			do 
			{
				int resourceKind = 1667510320;
				savedTitle = strings.getLabel (FourCc.packWithIndex (prevKind, resourceBase));
				if (savedTitle != null)
				{
					if (isVisible (savedTitle))
					{
						addText (rows, w.newNamedRef (savedTitle), cBold);
					}
				}
				else
				{
					savedTitle = strings.getLabel (FourCc.packWithIndex (resourceKind, resourceBase));
					if (savedTitle != null && isVisible (savedTitle))
					{
						addText (rows, w.newNamedRef (savedTitle), cMedium);
						rows.setValueFrom (1, cMedium);
					}
				}
				resourceBase++;
			} while (savedTitle != null);
		
			txtId = 1633842031;
			addText (rows, w.newRefAt (txtId), cBody);
			addLinks (rows, cBody, j2meSettings, appSettings);
		
		// The bottom frame is created after the refresh and added last, so it follows all the
		// content, just as the top frame precedes it.
		if (pageIndex != -1)
		{
			bottomFrame = (SceneNode) w.newObjectOfType(12);
			rows.refresh ();
			rows.add (bottomFrame);
		}
		
		// The dispatcher is what this method returns; it holds the rows both as its primary child
		// and as the owner of its layout.
		addChildNode (d);
		d.setPrimaryChild (rows);
		d.getLayout ().setOwner ((ItemContainer) rows);
		return d;
	}
	
	/**
	 * Builds a row whose text is the description of labelId and whose label is the label of
	 * titleId, registered as entity kind 1. Callers still have to add the returned node to a
	 * container.
	 */
	protected StateNode createItem (int labelId, int titleId, TextLayout colour)
	{
		StringTable strings = getApp ().getStringTable ();
		Binding binding = new Binding (
				new LiteralElement (strings.getDescription (labelId)), colour
		);
		binding.label = strings.getLabel (titleId);
		return addEntity (1, binding);
	}
	
	/**
	 * Creates a text node through the container's stage and appends it; 36 is the same horizontal
	 * margin that populateGeneral uses.
	 */
	private void addText (FloatControl root, ElementCounter s, TextLayout colour)
	{
		ListScene w = (ListScene) root.getStage ();
		TextNode txt = w.createTextNode ();
		txt.setFormat (s, colour, 36);
		root.childAdded (txt);
	}

	/** Sets the scroller index and the scale of its velocity limit. */
	public void setScrollBounds (int referencePage, float scale)
	{
		pageIndex = referencePage;
		scrollScale = scale;
	}
	
	@Override
	protected void onKindSet (int newKind)
	{
		super.onKindSet (newKind);
		FlingScroller f = createOverlay ().getLayout ().getFrame (pageIndex);
		
		// When the state is 2 (shown), a velocity between min and zero (zero included) is set to min.
		// For example, with scrollScale -80 and extent 2, min is -160: 0 or -50 becomes -160,
		// while -200 is left as is.
		if (getState () == 2)
		{
			float v = f.getVelocity ();
			float min = scrollScale * getApp ().getScale (pageIndex);
			if (v <= 0 && v > min)
			{
				f.setVelocity (min, f.getDeceleration ());
			}
		}
		
		// A scroller whose range is empty is pinned at its minimum position.
		if (f.getMaxValue () == f.getMinValue ())
		{
			f.setPosition (f.getMinValue ());
		}
	}
	
	@Override
	protected void onAction (BoundingBox bounds)
	{
		super.onAction (bounds);
		topFrame.setBounds (bounds);
		bottomFrame.setBounds (bounds);
	}
	
	protected SceneNode addExternalLinks (FloatControl root, StringTable strings, TextLayout colour, PropertySet j2meSettings, PropertySet appSettings)
	{
		// When the platform has its own EULA, nothing is added and null is returned. Otherwise the
		// item exists only when bit 1 of EXTERNAL_LINKS_ENABLED is set.
		boolean waitpl = j2meSettings.getBoolean ("PLATFORM_HAS_EXTERNAL_EULA");
		StateNode externalLinksItem = null;
		if (!waitpl)
		{
			boolean have_links = appSettings.hasBit ("EXTERNAL_LINKS_ENABLED", 1);
			if (have_links)
			{
				externalLinksItem = createItem (1633838453, 1702196341, colour);
			}

			if (externalLinksItem != null)
			{
				root.childAdded (externalLinksItem);
			}
		}
		return externalLinksItem;
	}
	
	protected void addLinks (FloatControl rows, TextLayout colour, PropertySet j2meSettings, PropertySet appSettings)
	{
		// Bit 4 of EXTERNAL_LINKS_ENABLED governs three rows. The privacy item is always added but
		// has its flag state cleared when the bit is off. The next two become full items when the
		// bit is on, or disabled rows with an alternate text when it is off.
		boolean have_links = appSettings.hasBit ("EXTERNAL_LINKS_ENABLED", 4);
		SceneNode privacyItem = addItem (rows, 1885894772, 1885894773, colour);
		if (!have_links)
		{
			privacyItem.peekComponent ().setFlagState (false);
		}
		
		if (have_links)
		{
			addItem (rows, 1803054444, 1803054453, colour);
		}
		else
		{
			addDisabledRow (rows, 1803054444, 1803054452, colour);
		}
		
		if (have_links)
		{
			addItem (rows, 1786408041, 1786408053, colour);
		}
		else
		{
			addDisabledRow (rows, 1786408041, 1786408052, colour);
		}
		
		// Extra link rows depend on the prefix of the PLATFORM setting; if neither prefix matches,
		// no extra rows are added.
		if (j2meSettings.getString ("PLATFORM").startsWith ("GWT"))
		{
			addLinkRow (rows, 1634756705, 1634756724, 1634742901, colour);
			addLinkRow (rows, 1735881831, 1634742900, 1634742901, colour);
			addLinkRow (rows, 1735881846, 1634742900, 1634742901, colour);
			addLinkRow (rows, 1735881836, 1634742900, 1634742901, colour);
		}
		else if (j2meSettings.getString ("PLATFORM").startsWith ("iOS"))
		{
			addLinkRow (rows, 1781690211, 1634742900, 1634742901, colour);
		}
	}

	private void addLinkRow (FloatControl rows, int labelId, int urlId, int linkId, TextLayout cLink)
	{
		ListScene parent = (ListScene) rows.getStage ();

		// The row is always appended. A kind and a LinkCommands screen request are attached only
		// when urlId differs from 589505315.
		SceneNode item = parent.addNodeOf (1, labelId, cLink);
		if (urlId != 589505315)
		{
			item.setKind (labelId);
			sendScreenRequest (item.peekComponent (), 2, 548, 0, LinkCommands.create (labelId, urlId, linkId));
		}
		rows.childAdded (item);
	}
	
	/** Adds a row without an action; 589505315 marks the missing link. */
	private void addDisabledRow (FloatControl rows, int labelId, int urlId, TextLayout cLink)
	{
		addLinkRow (rows, labelId, urlId, 589505315, cLink);
	}
	
	protected SceneNode addItem (FloatControl rows, int titleId, int linkId, TextLayout colour)
	{
		StateNode item = createItem (titleId, linkId, colour);
		rows.childAdded (item);
		return item;
	}
	
	/**
	 * Filters the numbered labels in getDefaultChild. It returns true here, so every label found
	 * is shown; subclasses can override it.
	 */
	protected boolean isVisible (String label)
	{
		return true;
	}
}

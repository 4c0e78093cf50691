package com.nornetor.d.al.a.scene;

import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.FloatControl;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.StringTable;

/**
 * The text page of kind 548: a title in the title bar, a text below it and, when the config names
 * a URL, a row that opens it. The config comes from {@link LabelFactory} (strings or string ids)
 * or {@link LinkCommands} (string ids with a link); a config without either shows an empty page.
 */
public class DescriptionScene extends SceneTitle
{
	private ElementCounter title;
	private String text = "";
	private String url;

	public DescriptionScene(SocialScene app, int type, int subType, ViewConfig config)
	{
		super(app, type, subType, config);
		setDisplayTitle("SceneDescription");
		if (config.value instanceof String[])
		{
			String[] labels = (String[]) config.value;
			title = new LiteralElement(labels[0]);
			text = labels[1];
		}
		else if (config.value instanceof int[])
		{
			int[] ids = (int[]) config.value;
			StringTable strings = getResources();
			title = app.newRefAt(ids[0]);
			text = strings.getDescription(ids[1]);
			// The link id is optional; getLabel gives null when it has no string.
			if (ids.length > 2)
			{
				url = strings.getLabel(ids[2]);
			}
		}
	}

	/** The text shown below the title. */
	protected String buildDescription()
	{
		return text;
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		ListScene app = getApp();
		Dispatcher overlay = getOverlay();
		FloatControl rows = (FloatControl) app.newObjectNoData(505, 0);
		if (title != null)
		{
			accepts(title);
		}

		TextNode body = app.createTextNode();
		// 36 is the horizontal margin of the about pages' text.
		body.setFormat(new LiteralElement(buildDescription()), getSecondaryStyle(), 36);
		rows.childAdded(body);

		if (url != null)
		{
			// The label is the URL that the row opens (SocialScene.addLabel).
			Binding link = new Binding(new LiteralElement(url), getSecondaryStyle());
			link.label = url;
			rows.childAdded(addEntity(1, link));
		}

		addChildNode(overlay);
		overlay.setPrimaryChild(rows);
		return overlay;
	}
}

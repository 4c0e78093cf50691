/*
 * Info panel inside a level: the constructor fetches the current level from the gameplay
 * controller, and that level's run serves as the session. onEnter registers the panel with the
 * session and onRelease removes it as a state listener. In between, onStateChanged records the
 * changed dispatcher and passes the session to the last dispatcher's camera shape and border,
 * which releaseFocus later uses.
 */
package com.nornetor.engine.game.ui;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.listeners.DisposeUtil;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.CameraController;
import com.nornetor.d.al.animation.Container;
import com.nornetor.d.al.animation.Dispatcher;
import com.nornetor.d.al.animation.Limb;
import com.nornetor.d.al.animation.ListItemView;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.SceneTitle;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.layout.Node;

/**
 * In-level info panel that listens to the current game session.
 */

public abstract class LevelPanel extends SceneTitle implements LoadListener
{


private Dispatcher activeTarget;
	
	
/**
 * Objects disposed on each update, guarded by their own lock.
 */

private ObjectArray lock = new ObjectArray(4,8);

private final Limb[] tmpArray = new Limb[1];



public LevelPanel(SocialScene context, int x, int y, ViewConfig config)
{
	super(context, x, y, config);
	addFlagsAt(3, 16388);
	resetDivider();
	resetOpenerType();
	
	Node component = getDefaultComponent();		
	component.setLayer(15359);
	component.clearMode();
	
		setDisplayTitle("GameUI");
	
	// Kept final; getSession asks this level for its run on every call rather than caching the
	// session.
	levelModel = ((GameplayState) context.getContext().getBaseScene().getController()).getCurrentLevel();
	
	clearBackground();
}



/**
 * The level this panel belongs to.
 */
private final SaveGame levelModel;

@Override
protected void onRelease()
{
	super.onRelease();
	
	GameSession session = getSession();	
	// Skipped when the level has no run, so release then does only the parent's work.
	if (session != null) session.removeStateListener((LoadListener) this);


}


public final SaveGame getLevelModel()
{
	return levelModel;
}




protected final GameSession getSession()
{
	return levelModel.getRun();
}



public void onStateChanged(Dispatcher source, Dispatcher last)
{
	activeTarget = source;
	
	GameSession level = getSession();
		
	// Hand the session to a camera controller shape
	ListItemView shape = last.getShape();
	// Only a CameraController shape receives the session; other shapes are left untouched.
	if (shape instanceof CameraController) ((CameraController)shape).setTarget(level);


	// and to the border, if there is one
	Container border = last.getBorder();
	
	
	if (border!=null) border.handleEvent(level);
}



protected final Dispatcher getActiveTarget()
{
	return activeTarget;
}



/**
 * Registers this panel with the session.
 */
 
@Override
public void onEnter()
{
	getSession().onAction(this);
	
	super.onEnter();
}


@Override
protected void onKindSet(int arg)
{
	super.onKindSet(arg);
	
	synchronized (lock)
	{
		// Holding the array's own monitor keeps other code that synchronizes on it from adding
		// objects while they are disposed.
		DisposeUtil.disposeAll(lock);
	}
}




protected void releaseFocus()
{
	if (activeTarget != null)
	{
		// tmpArray is a reused one-slot buffer, so no array is allocated per call; nothing happens
		// before onStateChanged has recorded a dispatcher.
		StateNode hand = activeTarget.findTarget(tmpArray);
		if (hand!=null) hand.setEnabled(false);
	}
}


@Override
public int countAccepts(SceneNode w, int item)
{
	// Item 0 is never accepted; other items defer to the parent count.
	if (item==0) return 0;
	return super.countAccepts(w, item);
}

public void onVisibilityChanged(boolean visible)
{}



public abstract void onLevelReady();


public boolean isAnimating()
{
	return false;
}


public boolean getLabels()
{
	return false;
}


public boolean handleKey(int code)
{
	return false;
}


}

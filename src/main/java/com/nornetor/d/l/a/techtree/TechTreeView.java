/*
 * An abstract level editor view that builds palette sections of level objects and shapes and turns
 * drops into level nodes. The constructor takes the Campaign from the gameplay controller and
 * merges the default codes into filter 0. onLayout creates the back and camera panels, onEnter
 * fills the tech group and calls the group hooks, and attachTitleNode creates the toggles.
 * Sections either turn pair sets into sprites (resolveSection, then populateSection) or turn
 * registry shapes into entity definitions (populateSlots or populateShapeSection, then
 * addSpriteNode); both end in placeNode. executeCommand builds the dropped node, positions it and
 * hands it to the GameSession through applyChain.
 */
package com.nornetor.d.l.a.techtree;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.d.ab.control.AbstractSceneEditor;
import com.nornetor.d.ab.control.ItemGroupView;
import com.nornetor.d.ab.control.LabelSelectorView;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.aj.text.NameElement;
import com.nornetor.d.aj.text.LiteralElement;
import com.nornetor.d.c.scenes.GameplayState;
import com.nornetor.engine.game.ui.LevelObjectFactory;
import com.nornetor.d.grid.CellIndex;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.game.Campaign;
import com.nornetor.d.game.EntityDef;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.game.Level;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.game.ShapeLayerBase;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeRegistry;
import com.nornetor.d.tag.Attribute;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.input.event.Pointer;

/***
 * Editor view that lays out the tech, object, block and shape groups of a level.
 */
public abstract class TechTreeView extends AbstractSceneEditor {
	/**
	 * Read two ints at a time as pairs, giving seven pairs that all have the first value 508.
	 */
	private static final PairSet DEFAULT_CODES=new PairSet(new int[]{
		508,116,
		508,119,
		508,120,
		508,118,
		508,121,
		508,122,
		508,123,

		});

	private final Campaign	game;
	
	/**
	 * Set by attachTitleNode; three toggles get the chars '0' to '2' (48 to 50) as their second
	 * argument, and the others get Integer.MIN_VALUE.
	 */
	private StateNode headerButton,techButton,objectButton,blockButton,fuelButton,powerButton,dataButton;
	
	/**
	 * Null until resolveParentLayer runs, so getRootNode and getCameraRoot return null before
	 * then.
	 */
	private BoundingVolume rootNode;
	private TutorialGradeEditor backButton;
	private ItemGroupView techGroup;
	private LabelSelectorView 
		objectGroup,blockGroup,fuelGroup,powerGroup,dataGroup,extraGroup
		;
	/**
	 * Created in onLayout; handleNode points it at a node and opens it.
	 */
	private PickInfoItem cameraState;
	

	/**
	 * The four scales start at 1 and are passed to createWidget and placeNode as the labels
	 * argument.
	 */
	private float techScale=1;
	private float objectScale=1;
	private float blockScale=1;
	private float dataScale=1;
	
	/**
	 * Pairs with slot -2 for codes 2008 to 2010; getEmptyFilter returns it so callers can pass it
	 * to createObjectSection and skip those objects.
	 */
	private final PairSet techFilter=new PairSet(new int[]{
			2008,-2,
			2009,-2,
			2010,-2});
		
	protected final Campaign getCampaign() {
		return game;
	}

	protected final Level getRules() {
		return game.getCurrentLevel();
	}

	
	public final GameSession getTreeView() {
		return (GameSession) getSceneModel();
	}	
	
	public final ShapeLayerBase getLevel() {
		return ((LevelObjectFactory) getApp()).getLevelRoot();
	}
	
	protected void setTechScale(float labels) {
		techScale=labels;
	}

	public final float getTechScale() {
		return techScale;
	}
	
	protected void setObjectScale(float labels) {
		this.objectScale=labels;
	}

	/**
	 * Returns objectScale, which createBlockSection uses for both its widget and its slots.
	 */
	public final float getLabels() {
		return objectScale;
	}

	protected void setBlockScale(float labels) {
		this.blockScale=labels;
	}

	public final float getBlockScale() {
		return blockScale;
	}
	
	protected void setDataScale(float labels) {
		this.dataScale=labels;
	}
	
	public final float getDataScale() {
		return dataScale;
	}
	
	protected void resolveParentLayer(BoundingVolume bounds) {
		rootNode=BoundingVolume.copyOf(bounds);
	}
	
	protected final BoundingVolume getRootNode() {
		return rootNode;
	}
	
	/**
	 *  Returns the root bounds; while editable, a copy with minY and maxY set to zero.
	 */
	protected final BoundingVolume getCameraRoot() {
		BoundingVolume result=getRootNode();
		if(isEditable()) {
			// The copy leaves rootNode itself unchanged; when editable, the casts need the root
			// bounds to be a BoundingBox.
			result=new BoundingBox((BoundingBox) result);
			((BoundingBox) result).minY=0;
			((BoundingBox) result).maxY=0;
		}
		return result;
	}
	
	public TechTreeView(SocialScene scene, int arg0,int level, ViewConfig config,Attribute tvRules) {
		super(scene,arg0,level,config,tvRules);
		// The controller's current level is cast to Campaign and kept for the view's lifetime.
		game=(Campaign) 
			((GameplayState) scene.getContext().getBaseScene().getController()).getCurrentLevel();
		// Filter 0 holds group 508 with the codes 116 and 118 to 123, the same codes the toggles
		// in attachTitleNode use.
		mergeRegion(0,DEFAULT_CODES);
	}

	@Override
	protected void onLayout() {
		super.onLayout();
		
		// Kept for handleSelection; it stays null until this runs, which is why handleSelection
		// checks for null.
		backButton=(TutorialGradeEditor) createEntity(577,0,115);
		backButton.setParentScene(getCampaign());

		cameraState=(PickInfoItem) createEntity(579,0,589505315);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();

		GameSession ts=getTreeView();
		
		// The tech group lists the session names from getNames(0,1); onStateChanged refreshes them
		// later.
		techGroup=(ItemGroupView) createEntity(578,0,116);
		techGroup.setItems(ts,ts.getNames(0,1));
		
		// Each group field takes the result of the next hook in this order; createExtraGroup
		// returns null unless overridden, so objectGroup can stay null.
		objectGroup=createExtraGroup();
		
		blockGroup=createTechGroup();

		fuelGroup=createBlockGroup();

		powerGroup=createFuelGroup();
		
		dataGroup=createPowerGroup();

		extraGroup=createDataGroup();
	}

	
	@Override
	protected void attachTitleNode(SceneNode parent) {
		super.attachTitleNode(parent);

		headerButton=createTrackedToggle(116,Integer.MIN_VALUE);
		techButton=createTrackedToggle(118,'0');
		objectButton=createTrackedToggle(119,'1');
		blockButton=createTrackedToggle(120,'2');

		fuelButton=createTrackedToggle(121,Integer.MIN_VALUE);
		powerButton=createTrackedToggle(122,Integer.MIN_VALUE);
		dataButton=createTrackedToggle(123,Integer.MIN_VALUE);
	}
	

	/**
	 * Always builds a kind 0 widget, then places every node in dtechs into it at the widget's own
	 * scale.
	 */
	public final LabelSelectorView addNodeSection(ObjectArray dtechs,float labels,String label,ElementCounter counter,int iconCode) {
		LabelSelectorView result=createWidget(0,labels,label,counter,iconCode);
		populateSection(result,dtechs);
		return result;
	}
		
	public LabelSelectorView resolveSection(PairSet ids,float labels,String label,ElementCounter counter,int iconCode) {
		// The level turns the pair set into sprite nodes, so an empty set yields an empty section.
		ObjectArray dtechs=getLevel().createSprites(ids);
		return addNodeSection(dtechs,labels,label,counter,iconCode);
	}

	public SceneNode placeNode(SceneNode node,float labels,int flags) {
		ListScene app=getApp();
		// isAcceptable receives the node's X and Y as a code and slot; by default it returns
		// false, so nodes keep their flags and orientation.
		boolean rotated=isAcceptable(node.getX(),node.getY());
		// accepted nodes are drawn without flag 2 and turned a quarter turn
		app.drawWith(node,labels,rotated ? flags&~2 : flags);
		StateNode result=addEntity(87,Binding.wrapObject(node));
		if(rotated) {
			node.getValidTransform().setScaleVector(1,0.0F,-1.5707964F,0.0F);
		}
		return result;
	}
	
	public final SceneNode placeNode(SceneNode node,float labels) {
		return placeNode(node,labels,3);
	}
	
	protected final SceneNode addSpriteNode(int cat,int codes,ShapeNode sprite,float labels,BoundingVolume parent) {
		// createEntityDef is the subclass hook; parent can be null (block sections) or the camera
		// root (shape sections).
		EntityDef spriteDef=createEntityDef(sprite,parent);
		SceneNode snode=getLevel().createSprite(cat,codes,spriteDef);
		return placeNode(snode,labels);
	}

	protected void populateSlots(LabelSelectorView group,ObjectArray sprites
		,int cat,int codes,float labels,BoundingVolume parent)
	{
		for(int i=0,len=sprites.getSize();i<len;i++) {
			ShapeNode sprite=(ShapeNode) sprites.elementAt(i);
			// Shapes that accepts rejects are skipped and leave no slot in the group.
			if(accepts(sprite)) {
				SceneNode snode=addSpriteNode(cat,codes,sprite,labels,parent);
				group.add(snode);
			}
		}
	}

	public void populateSection(LabelSelectorView group,ObjectArray dtechs) {
		int len=dtechs.getSize();
		final float labels=group.getScale();
		for(int i=0;i<len;i++) {
			SceneNode dtech=(SceneNode) dtechs.elementAt(i);
			// A node whose flag word 2 does not match 768 gets 256 added there before placement.
			if(!dtech.hasFlagWord(2,768)) {
				dtech.addFlagsAt(2,256);
			}
			
			SceneNode snode=placeNode(dtech,labels);
			group.add(snode);
		}
	}
	
	
	
	protected final LabelSelectorView createTechSection(PairSet taxonomy) {
		return resolveSection(taxonomy
			, getTechScale()
			,"Tech",new LiteralElement("Tech Objects"),118);
	}
	
	protected final PairSet getEmptyFilter() {
		return techFilter;
	}
	
	protected LabelSelectorView createObjectSection(
			  PairSet techFilter
			, String iconFilter) 
	{
		final float labels=getTechScale();
		
		// Scans every object in the level container and keeps those with flag word 1 matching
		// 65536 and without flag 8.
		final CellIndex shapes=getLevel().getContainer();
		
		final int len=shapes.size();
		final PairSet ids=new PairSet(len,0);
		for(int i=0;i<len;i++) {
			LevelObject sprite=(LevelObject) shapes.get(i);
			int codes=sprite.getX();
			int slot=sprite.getY();

			if(sprite.hasFlagWord(1,65536)
				&&!sprite.hasFlag(8)
			)
			{
				// With a null filter every kept object passes. For example, with getEmptyFilter,
				// (2008,-2) is skipped, while (2011,-2) passes and is stored as (2011,0).
				if(techFilter==null||!techFilter.contains(codes,slot)) {
					if(slot==-2) slot=0;
					ids.add(codes,slot);
				}
			}
		}
		
		LabelSelectorView result=resolveSection(ids
			, labels
			,iconFilter,new LiteralElement("Objects"),119);

		return result;
	}	

	protected LabelSelectorView createBlockSection(ShapeRegistry ontology
		,String tabCode) 
	{
		
		LabelSelectorView group=createWidget(0
			, getLabels()
			,tabCode,new LiteralElement("Blocks"),120);
		
		// Block shapes are placed with category 2009, slot 0 and no parent bounds.
		ObjectArray sprites=ontology.selectCandidates(2,1);
		populateSlots(group,sprites,2009,0,getLabels(),null);
		return group;
	}
	
	protected LabelSelectorView createNameSection(
			ShapeRegistry ontology
			,String tabCode
			, String tabLabel
			, int id0,int id1
			)
	{
		final BoundingVolume parent=getRootNode();
		
		String[] names=getLevel().getSkyShapeQualifiers();
		
		NameSyncItem grp=null;
		
		// With no sky shape qualifiers no widget is built, and null is returned, so callers must
		// allow a null group.
		if(names!=null) {
			grp=(NameSyncItem) createWidget(1
				,getTechScale()
				,tabLabel,new NameElement(getResources(),123),123);

			ObjectArray sprites=ontology.buildLayer(
					0
					,4
					, tabCode
					, names
					, true
				);
			
			// The group is told its single pair (id0,id1) before it is filled with slots that use
			// the same pair.
			grp.onRenderBegin(new PairSet(new int[]{id0,id1}));
			
			populateSlots(grp,sprites,id0,id1,getTechScale(),parent);
		}
		
		return grp;
	}	
	
	protected LabelSelectorView createFuelGroup() {
		return createGroup(new PairSet(new int[]{2008,2}),121);
	}
	
	protected LabelSelectorView createPowerGroup() {
		return createGroup(new PairSet(new int[]{2008,0}),122);
	}
		
	protected LabelSelectorView createShapeSection(ShapeRegistry ontology
			,PairSet taxonomy
			,String tabCode,String tabLabel,int code
			, ElementCounter counter, int iconCode) 
	{
		final float labels=getBlockScale();
		
		NameSyncItem grp=(NameSyncItem) createWidget(1,labels,tabLabel,counter,iconCode);
		
		// Shapes are sized with the block scale and bounded by getCameraRoot, so in editable mode
		// their Y range is flattened.
		ObjectArray sprites=ontology.buildLayer(
				1
				,0
				, tabCode
				, null
				, false
			);
		
		grp.onRenderBegin(taxonomy);

		populateShapeSection(grp,sprites
			, code
			, labels
			, getCameraRoot());

		return grp;
	}

	protected void populateShapeSection(LabelSelectorView grp, ObjectArray sprites
			, int code, float labels, BoundingVolume parent) {
		for(int i=0,len=sprites.getSize();i<len;i++) {
			ShapeNode sprite=(ShapeNode) sprites.elementAt(i);
			if(accepts(sprite)) {
				// Category is always 2008; adjustIndex lets a subclass change the slot for each
				// shape and by default returns code unchanged.
				SceneNode snode=addSpriteNode(2008,adjustIndex(sprite,code),sprite,labels,parent);
				grp.add(snode);
			}
		}
	}

	@Override
	protected void onStateChanged(int former, int getGame) {
		super.onStateChanged(former, getGame);

		// The first test is implied by the second, so only a new state of 2 refreshes; techGroup
		// must already exist from onEnter.
		if(
			getGame!=0
			&& getGame==2
		) {
			techGroup.refreshItems();
		}
	}

	@Override
	protected void bindScene(EntityScene editor, boolean enabled) {
		super.bindScene(editor, enabled);
		// The "Tech" label matches the one createTechSection passes, so that node follows the
		// enabled state.
		SceneNode tech=NodeUtils.findByName(editor,"Tech");
		if(tech!=null) {
			tech.setVisible(enabled);
		}
	}
		
	@Override
	protected void applyChain(SceneNode displaced, SceneNode dropped) {
		getTreeView().attach(displaced,dropped);
	}
	
	
	@Override
	protected void executeCommand(final Pointer e, final SceneNode dmoved, final int dCode, final int dSlot, 
			final Object spec) 
	{
		SceneNode dropped;
		LevelGame ontology=getLevel();
		// A null or EntityDef spec builds a plain sprite; any other spec object is passed to the
		// level as a subtype.
		if(spec==null||spec instanceof EntityDef) {
			dropped=ontology.createSprite(dCode,dSlot,(EntityDef) spec);
		} else {
			dropped=(SceneNode) ontology.newObjectWithSubtype(dCode, dSlot, spec);
		}
		
		if(dropped!=null) {
			// The list holds only the dropped node, so the depth sort and the backward loop run
			// once per drop.
			final ObjectArray parents=new ObjectArray(1,8);
			parents.add(dropped);

			NodeUtils.sortByDepth(parents,0);
			
			
			final Vector3 pos=getController().getPoint(e);
			
			// Every obtain here is matched by the release after the loop.
			Vector3 opos=Vector3.obtain();
			for(
					int i=parents.getSize()-1
					; i>=0
					; i--
			) {
				SceneNode parent=(SceneNode) parents.elementAt(i);
			    copyPosition(dmoved, pos, parent,opos);
			    // The position is set before applyChain so the model sees the node where it was
			    // dropped.
			    parent.getValidTransform().setPositionVector(opos);
				applyChain(dmoved,parent);
				
				// Once attached through applyChain, the node is detached from the view, and its
				// component, if present, refreshes its owner.
				detachNode(parent);
				
				Node node=parent.peekComponent();
				if(node!=null) {
					node.refreshOwner();
				}
			}
			Vector3.release();
		}
	}

	/**
	 * Copies the pointer point as is; subclasses can override this to offset the drop position.
	 */
	protected void copyPosition(SceneNode dmoved,Vector3 src,SceneNode dropped,Vector3 dst) {
		dst.set(src);
	}

	@Override
	protected boolean deleteNode(SceneNode node) {
		// A node without a parent cannot be moved, so false tells the caller nothing was done.
		SceneNode parent=node.getParent();
		if(parent!=null) {
			getTreeView().reattachChild(parent,node);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean handleNode(SceneNode node) {
		// An already open camera panel keeps its target; the node counts as handled either way.
		if(!cameraState.isShowing()) {
			cameraState.setTarget(node);
			applyCommand(cameraState);
		}
		
		return true;
	}
	

	@Override
	protected boolean handleSelection(ObjectArray pointers) {
		boolean result=super.handleSelection(pointers);
		// The back panel opens only when the superclass did not handle the pointers, and only
		// after onLayout has created it.
		if(!result) {
			if(backButton!=null) {
				applyCommand(backButton);
				result=true;
			}
		}
		return result;
	}


	
	/**
	 * Return adjusted index, or the same value by default
	 * @param sprite
	 * @param codes
	 * @return adjusted index
	 */
	protected int adjustIndex(ShapeNode sprite, int codes) {
		return codes;
	}



	/**
	 * @param taxonomy
	 * @param iconCode
	 * @return
	 */
	protected abstract LabelSelectorView createGroup(PairSet taxonomy,int iconCode);

	/**
	 * @param data
	 * @param bounds
	 * @return
	 */
	protected abstract EntityDef createEntityDef(ShapeNode data, BoundingVolume bounds);
	
	/**
	 * Returning false here means placeNode never rotates nodes or clears flag 2.
	 */
	protected boolean isAcceptable(int code,int slot) {
		return false;
	}
	
	/**
	 * Returning true here means every registry shape becomes a slot.
	 */
	protected boolean accepts(ShapeNode sprite) {
		return true;
	}
	
	protected LabelSelectorView createExtraGroup() {
		return null;
	}
	
	/**
	 * The result is stored in blockGroup by onEnter.
	 */
	protected abstract LabelSelectorView createTechGroup();
	
	/**
	 * The result is stored in fuelGroup by onEnter.
	 */
	protected abstract LabelSelectorView createBlockGroup();
	
	/**
	 * The result is stored in extraGroup by onEnter.
	 */
	protected abstract LabelSelectorView createDataGroup();
	
	
}

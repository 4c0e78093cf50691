/*
 * Per-player record kept by a service, holding a name, a property set, a picture loaded on demand
 * and saved-game data built on demand. Each refresh (transformFromIndex) fills in a missing first
 * name for local profiles and moves picture loading forward through the owner's resource bank.
 * Setting an image queues an image-ready event on the owner's manager. A change to the property
 * named by the owner's locale key drops the cached data so getCachedData rebuilds it.
 */
package com.nornetor.gameservices;

import com.nornetor.d.game.AbstractValue;
import com.nornetor.d.game.SaveGame;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.properties.PropertyOwner;
import com.nornetor.d.properties.PropertySet;

public class PlayerProfile
		implements 
		    Named,
		    Copyable,
		    Disposable,
		    IntListener,
		    PropertyOwner
{
	private ServiceBase owner;
	private final PropertySet properties;
	/**
	 * Resource-bank handle of the picture, or -1 while no load has been started.
	 */
	private int pictureHandle;
	private String name;
	private Bitmap2 image;
	private AbstractValue cachedData;


	public PlayerProfile(ServiceBase svc, String aName) { 
		owner = svc;
		properties = new PropertySet(4);
		pictureHandle = -1;
		setName(aName);
		configureDefaults(properties);
	}

	/**
	 * A copy shares the owner and image but gets its own property set and cached data. A held
	 * picture handle is attached again because every profile's dispose unloads it.
	 */
	public PlayerProfile(PlayerProfile other) {
		owner = other.owner;
		name = other.name;
		properties = (PropertySet) other.properties.copy();
		pictureHandle = other.pictureHandle;
		image = other.image;
		cachedData = (AbstractValue) ObjectArrayUtil.copy(other.cachedData);
		if (owner != null && pictureHandle != -1) {
			owner.getStrings().getHandle(pictureHandle).onAttach();
		}
	}

	@Override
	public Object copy() {
		return new PlayerProfile(this);
	}

	@Override
	public void dispose() {
		if (pictureHandle != -1) {
			owner.getStrings().unloadObject(pictureHandle, true);
			pictureHandle = -1;
		}
		image = null;
	}

	public final ServiceManager getManager() {
		return owner == null ? null : owner.getManager();
	}

	public final ServiceBase getOwner() {
		return owner;
	}

	public void setName(String aValue) {
		name = aValue;
	}
	
	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers.
	 */
	protected void configureDefaults(PropertySet props) {
		props.setBoolean("LOCAL", false);
	}
	
	@Override
	public final PropertySet getProperties() {
		return properties;
	}

	public void setImage(Bitmap2 bitmap) {
		image = bitmap;
		if (image != null) {
			ServiceManager mgr = getManager();
			if (mgr != null) {
				// 4: profile image is ready
				mgr.queueEvent(owner, this, 4);
			}
		}
	}

	public final Bitmap2 getImage() {
		// Fetches the bitmap through setImage so listeners get the ready event. If the bank has
		// nothing yet, image stays null and the next call tries again.
		if (image == null && pictureHandle != -1) {
			setImage((Bitmap2) owner.getStrings().getObjectAt(pictureHandle));
		}
		return image;
	}

	public final boolean hasPicture() {
		return pictureHandle != -1;
	}

	public void onPropertyChanged(String name, int value, int cmd) {
		boolean updateProperty = true;
		if (name.equals(owner.getLocaleValue())) {
			// For the locale key, an update with cmd 1 on a LOCAL profile is dropped entirely. Any
			// other cmd, or a non-local profile, clears the cached data and stores the value.
			if (cmd != 1 || !getProperties().getBoolean("LOCAL")) {
                setCachedData(null);
            } else {
                updateProperty = false;
            }
		}
		if (updateProperty) {
		    getProperties().setInt(name, value);
		}
	}

	public int getIntProperty(String key) {
		// Integer.MIN_VALUE is returned when no value is stored for the key.
		return getProperties().getIntOr(key, Integer.MIN_VALUE);
	}

	public final void setCachedData(AbstractValue aValue) {
		cachedData = aValue;
	}
	
	public final AbstractValue getCachedData() {
		// Built only once the owner, locale and stats all exist; otherwise it stays null and is
		// retried later. Non-local profiles pass the locale property as the part index, which is
		// Integer.MIN_VALUE when unset.
		if (cachedData == null && owner != null) {
			String locale = owner.getLocaleValue();
			if (locale != null) {
				SaveGame stats = getManager().getStats();
				if (stats != null) {
					int avail = getIntProperty(locale);
					cachedData = properties.getBoolean("LOCAL")
					        ? stats.createMainPart()
					        : stats.createPart(avail);
				}
			}
		}
		return cachedData;
	}

	@Override
	public void transformFromIndex(int cmd) {
		PropertySet props = getProperties();
		if (props.getString("NAME_FIRST") == null) {
			if (props.getBoolean("LOCAL")) {
				if (owner != null) {
					ServiceManager mgr = getManager();
					String appName = mgr.getAppId();
					if (appName != null) {
						props.set("NAME_FIRST", appName);
					}
				}
			}
		}
		// The first call that finds a PICTURE_URI starts a load and stores its handle. Later
		// calls, while image is still null, try to fetch the loaded bitmap.
		if (image == null) {
			if (pictureHandle == -1) {
				String imageUri = getProperties().getString("PICTURE_URI");
				if (imageUri != null) {
					pictureHandle = owner.getStrings().load(imageUri, 2, 137);
				}
			} else {
				getImage();
			}
		}
	}
}

/*
 * An XML-loaded data object. Attributes the base class rejects are checked here against "path",
 * kept as text, and "resourceType", converted through ResourceUtil. FACTORY holds a supplier of
 * new, empty instances.
 */
package com.nornetor.xmldata;

import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.listeners.Supplier;

public class ResourceData extends XmlDataObject{

	private static final Supplier FACTORY = new ResourceDataFactory();
	
	private String path;
	
	private int resourceType;
	
	public ResourceData() {
		super();
	}

	@Override
	protected boolean applyAttribute(String aName, String aValue) {
		
		// Base attributes win. Any name neither class knows still returns false, which makes
		// readAttributes throw.
		if (!super.applyAttribute(aName, aValue)) {
				if (aName.compareTo("path") == 0) {
					setPath(aValue);
				}else if (aName.compareTo("resourceType") == 0) {
					resourceType = ResourceUtil.getResourceType(aValue);
				}else {
					return false;
				}
		} 
		return true;
	}

	public void setPath(String aPath) {
		path = aPath;
	}
	
	public final String getPath() {
		return path;
	}

}

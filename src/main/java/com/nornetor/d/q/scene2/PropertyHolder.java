/*
 * Named holder of a string property table and an abstract set of child bounding volumes with a
 * root group box. Controller2 reads the children and root group through Track.element to build and
 * interpolate its bounds.
 */
package com.nornetor.d.q.scene2;

import com.nornetor.d.listeners.Copyable;
import com.nornetor.engine.naming.Named;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingVolume;
import java.util.Hashtable;

public abstract class PropertyHolder implements Named, Copyable {

    private Hashtable props;
    private String name;

    public abstract BoundingVolume getChildAt(int index);

    public abstract BoundingVolume[] getChildren();

    public abstract BoundingBox getRootGroup();

    public abstract int getChildCount();

    public PropertyHolder() {
    }

    public PropertyHolder(final PropertyHolder other) {
        // A null source name gives "null_COPY". The table reference is shared, so entries put into
        // one holder's table are seen by the copy.
        this.name = other.name + "_COPY";
        this.props = other.props;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }

    public void setProperties(final Hashtable props) {
        this.props = props;
    }

    public final Hashtable getPropertyTable() {
        return props;
    }

    /**
     * Returns null when there is no table or the key is absent. A stored value that is not a
     * String throws ClassCastException.
     */
    public final String getProperty(final String key) {
        if (props != null && props.containsKey(key)) {
            return (String) props.get(key);
        }
        return null;
    }
}

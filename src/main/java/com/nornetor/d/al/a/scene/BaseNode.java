/*
 * Abstract subclass of WidgetUtil that adds nothing; subclasses get its behaviour unchanged.
 */
package com.nornetor.d.al.a.scene;

import com.nornetor.d.al.animation.WidgetUtil;

public abstract class BaseNode extends WidgetUtil {

}

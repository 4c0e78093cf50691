/*
 * Binding whose setValue stores the value as a BindableComponent, a cast that throws for other
 * types. It also keeps the value as an Attachable when it is one and clears that reference
 * otherwise.
 */
package com.nornetor.d.attach;

import com.nornetor.d.traverse.BaseBinding;
import com.nornetor.d.traverse.BindableComponent;

public class AttachableHolder extends BaseBinding
{

  private BindableComponent target;
  private Attachable attachable;


  @Override
  public void setValue(Object o)
  {
    super.setValue(o);
    target = (BindableComponent) o;

    if (o instanceof Attachable)
    {
      attachable = (Attachable) o;
    }
    else
    {
      attachable = null;
    }
  }

}

// ======================================================================================================

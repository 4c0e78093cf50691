/*
 * Holds the name tables that GameEntityFactory.registerFactories registers under base codes 20000,
 * 20100 and 2008, and turns a behavior code string into a new controller.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ArrayFactory;
import com.nornetor.d.game.LayerConstants;

public abstract class ControllerFactory extends LayerConstants
{
  /**
   * Positions matter here: createObject's cases follow these entries, e.g. CHAIN at 3 with 20003
   * and PICKUP_CURRENCY at 5 with 20005, so the null slots keep the later entries in place.
   */
  final static String[] jointTypes = new String[]
  {
    "JOINT", "PARTICLE_EMITTER",
    "ATTACHMENT_BACK", "CHAIN",
    null, "PICKUP_CURRENCY",
    null, null,
    null, null,
    "EFFECT_SMOKE", null,
    "EFFECT_PFF", "EFFECT_PARTICLE_POP",
    null, null,
    null, null,
  };
  
  final static String[] attachmentTypes = new String[]
  {
    "ENTITY_BASIC_FRONT", "ATTACHMENT_FRONT", 
  };

  final static String[] constraintTypes = new String[]
  {
    "REVOLUTE", "PRISMATIC", "DECOR", 
  };

  final static String[] shapeTypes = new String[]
  {
    "SHAPE_FRONT", 
  };

  /**
   * Returns null for any code other than PATH_FOLLOW or ROTATE, and a null code throws on equals;
   * both controllers get flag 1.
   */
  public static Behavior createController(String code)
  {
    Behavior c = null;
    if(code.equals("PATH_FOLLOW"))
    {
      c = new PathFollow();
      c.addFlags(1);
    } 
    else if(code.equals("ROTATE"))
    {
      c = new RotateBehavior();
      c.addFlags(1);
    }
    return c;
  }
  private final static ArrayFactory arrayFactory = new ArrayFactory()
  {
    @Override
    public Object[] newArray(int size)
    {
      return new TargetActor[size];
    }
  };
}

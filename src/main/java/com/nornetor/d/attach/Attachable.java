package com.nornetor.d.attach;

/**
 * A component that accepts other components being attached to it.
 */
public interface Attachable
{

  void attach(Object target);

  void detach(Object target);

}

// ======================================================================================================

/*
 * Static helpers that pair a host's attach or detach call with the guest's Lifecycle callback,
 * calling the host first. replaceAttached and replaceLifecycle swap values, detaching the old one
 * before attaching the new, and return the new value for the caller to store.
 */
package com.nornetor.d.attach;

import com.nornetor.d.listeners.PooledValue;
import com.nornetor.engine.naming.IdMatcher;

/**
 * Helpers for attaching and detaching components to an {@link Attachable} host.
 */
public abstract class Attachments
{

  private static final AttachableHolder holder = new AttachableHolder();
  private static final PooledValue registry = new PooledValue();
  private static final IdMatcher monitor = new IdMatcher();

  public static void attach(
      final Attachable host,
      final Object guest)
  {
    host.attach(guest);

    if (guest instanceof Lifecycle)
    {
      ((Lifecycle)guest).onAttach();
    }
  }

  public static void detach(
      final Attachable host,
      final Object guest)
  {
    host.detach(guest);

    if (guest instanceof Lifecycle)
    {
      ((Lifecycle)guest).onDetach();
    }
  }

  /**
   * Copies each non-null source entry into dest at the same index and attaches it; null entries
   * leave that dest slot unchanged, and dest must be at least as long as source.
   */
  public static void attachAll(final Attachable host, Attachable[] source, Attachable[] dest)
  {
    for (int i=0; i<source.length; ++i)
    {
      if (source[i]!=null)
      {
        dest[i] = source[i];
        attach(host, dest[i]);
      }
    }
  }

  public static Object replaceAttached(Attachable host, Object newValue, Object currentValue)
  {
    // Identical references do nothing, so setting the same object again never triggers a detach
    // and attach pair.
    if (newValue != currentValue)
    {
      if (null != currentValue)
        detach(host, currentValue);
      if (null != newValue)
        attach(host, newValue);
    }
    return newValue;
  }

  /**
   * Replace a life cycle with another.
   *
   * @return the new Lifecycle that should be used
   */
  public static Lifecycle replaceLifecycle(Lifecycle current, Lifecycle newLifecycle)
  {
    if (newLifecycle!=current)
    {
      if (null != current)
        current.onDetach();

      if (null != newLifecycle)
      {
        newLifecycle.onAttach();
      }
    }

    return newLifecycle;
  }

}

// ======================================================================================================

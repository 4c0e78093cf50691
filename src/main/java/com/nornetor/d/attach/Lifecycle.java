/*
 * Callbacks that Attachments invokes when an object is attached to or detached from a host.
 */
package com.nornetor.d.attach;

public interface Lifecycle
{

  int onAttach();

  int onDetach();

}

// ======================================================================================================

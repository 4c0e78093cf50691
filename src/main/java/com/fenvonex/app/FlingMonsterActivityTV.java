/*
 * Narrows game services to Google only: the "GOOGLE" id gets the parent's Play Games handler, and
 * every other id, including "TWITTER" and ids the parent's superclass would handle, yields null.
 */
package com.fenvonex.app;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.gameservices.ServiceBase;

/**
 * TV version: only the Google service is available.
 */
public class FlingMonsterActivityTV extends FlingMonsterActivity
{

  @Override
  public ServiceBase createService(GameEngine engine, String id)
  {
    return (id.equals("GOOGLE"))
        ? super.createService(engine, id)
        : null;
  }

}

// ======================================================================================================

package com.game.blocks;

/**
 * FadeBlinker calls setActive on nodes of this type instead of switching their frame index.
 */
public interface Activatable
{
   /**
    * Switches between the active and the inactive state.
    * @param active {@code true} to activate, {@code false} otherwise
    */
   public void setActive(boolean active);
}

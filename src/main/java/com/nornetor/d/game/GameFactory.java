/*
 * Contract for building a SaveGame for a given game mode number.
 */
package com.nornetor.d.game;

public interface GameFactory
{
	SaveGame createGame(int mode);
}

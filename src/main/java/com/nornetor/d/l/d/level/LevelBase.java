/*
 * Abstract subclass of OptionsMenuBuilder that declares no members of its own.
 */
package com.nornetor.d.l.d.level;

import com.nornetor.d.c.scenes.OptionsMenuBuilder;

public abstract class LevelBase extends OptionsMenuBuilder {
}

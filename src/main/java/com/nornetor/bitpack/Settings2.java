package com.nornetor.bitpack;

/**
 * The shared settings object that ContextHolder installs and hands out. No caller reads a member of
 * it yet, so it has none.
 */
public class Settings2 {
}

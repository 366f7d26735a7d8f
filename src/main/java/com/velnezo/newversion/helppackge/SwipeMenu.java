package com.velnezo.newversion.helppackge;

/**
 * The menu that a SwipeMenuCreator fills.
 */
public class SwipeMenu {
}

package com.velnezo.newversion.helppackge;

/**
 * Creator that initialization need to show Menu.
 * 
 */
public interface SwipeMenuCreator {

    /**
     * Create Menu.
     * 
     * @param menu
     */
    public void create(SwipeMenu menu);

}

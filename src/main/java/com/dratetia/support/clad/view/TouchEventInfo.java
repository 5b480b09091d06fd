/*
 * Mutable record of one click's coordinates, written by AdImgWrapperView's touch dispatch and read
 * when the click macros are filled; every field is a public int that starts at 0.
 */
package com.dratetia.support.clad.view;

/**
 * Where a click on an advert went down and came up: on the screen, relative to the advert view,
 * and as a percentage of its size; the advert view's size too. These fill the click macros.
 */
public class TouchEventInfo {

    public int btnDownX;
    public int btnDownY;
    public int btnUpX;
    public int btnUpY;

    public int posWidth;
    public int posHeight;

    public int btnDownXRel;
    public int btnDownYRel;
    public int btnUpXRel;
    public int btnUpYRel;

    public int btnDownXPct;
    public int btnDownYPct;
    public int btnUpXPct;
    public int btnUpYPct;
}

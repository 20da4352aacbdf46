package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

/**
 * This interface is used by other classes that intend to rotate the view of a 3D object.
 */
interface ViewRotator {
    /**
     * Rotate the view of a 3D object, in radians about the x and y axes.
     *
     * @param x the rotation in radians on the x axis.
     * @param y the rotation in radians on the y axis.
     */
    public abstract void rotateView(double x, double y);
}

package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

/**
 * Listens for changes in visual tabletops.
 * 
 */
public interface VisualTabletopChangeListener {
  /**
   * Used to indicate different types of tabletop change effects.
   */
  enum VisualTabletopChange { // Notice that START means began, not
    // will begin.
    START_VISIBLE,
    /**
     * FINISH values are fired after the final transparency is applied, including when the fade
     * ended early.
     */
    FINISH_VISIBLE,
    START_HIDE,
    FINISH_HIDE
  }

  /**
   * Called when a tabletop has changed visually.
   * 
   * @param tabletop
   *          the visual tabletop.
   * @param change
   *          the change that occurred.
   */
  void visualTabletopChanged(final VisualTabletop tabletop, final VisualTabletopChange change);
}

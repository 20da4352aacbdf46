package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

/**
 * Listens for changes in visual piles.
 * 
 */
public interface VisualPileChangeListener {
  /**
   * Used to indicate different types of pile change effects.
   */
  enum VisualPileChange { // Notice that START means began, not will begin.
    /**
     * START values are fired when the fade thread begins. FINISH values are fired after the final
     * scale is set, even if the fade ended early.
     */
    START_VISIBLE,
    FINISH_VISIBLE,
    START_HIDE,
    FINISH_HIDE;
  }

  /**
   * Called when a pile has changed visually.
   * 
   * @param pile
   *          the visual pile.
   * @param change
   *          the change that occurred.
   */
  void visualPileChanged(final VisualPile pile, final VisualPileChange change);
}

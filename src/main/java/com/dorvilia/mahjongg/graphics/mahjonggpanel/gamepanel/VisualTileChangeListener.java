package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

/**
 * Listener interface for change events that occur to a significant visual
 * property of a visual tile.
 */
public interface VisualTileChangeListener {

	/**
	 * The start and finish of a tile becoming active or inactive.
	 */
	static enum VisualTileChange {
		/**
		 * START events fire as a fade thread begins. FINISH events fire after its final scale is
		 * set.
		 */
		START_ACTIVE, FINISH_ACTIVE, START_INACTIVE, FINISH_INACTIVE
	}

	/**
	 * A change has occurred to a visual tile. This method receives the visual
	 * tile (this listener should have been registered as one) and the change
	 * operation.
	 */
	void visualTileChanged(final VisualTile t, final VisualTileChange c);
}

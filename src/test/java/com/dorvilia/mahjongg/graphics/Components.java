package com.dorvilia.mahjongg.graphics;

import java.awt.Component;
import java.awt.Container;

/**
 * Finds components by name in a window, as the forms name them.
 */
public class Components {

	public static Component find(Container container, String name) {
		for (Component component : container.getComponents()) {
			if (name.equals(component.getName())) {
				return component;
			}
			if (component instanceof Container) {
				Component found = find((Container) component, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}

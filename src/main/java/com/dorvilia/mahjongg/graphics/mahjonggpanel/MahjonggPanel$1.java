package com.dorvilia.mahjongg.graphics.mahjonggpanel;

/**
 * Has no fields or methods, so it holds no state or behaviour.
 */
class MahjonggPanel$1 {}

/*
 * Selectors for the ratio overloads of updateX and updateY: width scales by screen width, anything
 * else by screen height.
 */
package com.zenrevex.core.ui.widget.floatbubble

object Screen {
    const val width = 0
    const val height = 1
}

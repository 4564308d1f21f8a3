package com.zenrevex.core.ui

/**
 * 标记接口
 */
interface WithOutBubble

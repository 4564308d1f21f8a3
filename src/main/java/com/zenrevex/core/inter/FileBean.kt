/*
 * Data class holding one mutable udid string.
 */
package com.zenrevex.core.inter

data class FileBean constructor(var udid: String)

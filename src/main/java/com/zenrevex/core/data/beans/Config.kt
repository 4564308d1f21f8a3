/*
 * Holds eight String settings, all non-null with no defaults, so the constructor needs every
 * value.
 */
package com.zenrevex.core.data.beans

data class Config(
    val app_name:String,
    val app_id:String,
    val channel:String,
    val runversion:String,
    val reyun_key:String,
    val ks_id:String,
    val ks_name:String,
    val ks_channel:String
)

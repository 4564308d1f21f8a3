/*
 * Serializable update settings plus an optional popout list.
 */
package com.zenrevex.core.data.beans

import java.io.Serializable

data class UpdateConfig(var contenturl: String, var updatetype: Int, var versionurl: String, val popout: List<Popout>?) : Serializable {
    /**
     * Yields empty URLs, updatetype 0 and a null popout list.
     */
    constructor() : this(null)
    constructor(popout: List<Popout>?) : this("", 0, "", popout)
}

@file:JvmName("ToastHelperKt")

package com.zenrevex.core.ui

@Throws(NoSuchFieldException::class, IllegalAccessException::class)
fun getField(o: Any, fieldName: String): Any? {
    // getDeclaredField searches only the object's own class, not its superclasses.
    val field = o.javaClass.getDeclaredField(fieldName)
    field.isAccessible = true
    return field[o]
}

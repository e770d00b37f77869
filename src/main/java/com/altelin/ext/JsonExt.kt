/*
 * Kotlin extensions that forward to GsonUtils; only jsonToMutableList catches nothing, returning
 * null for an empty string and letting parse errors propagate to the caller.
 */
package com.altelin.ext

import com.google.gson.reflect.TypeToken

fun Any.toJson(): String? = GsonUtils.toJson(this)

fun String.optJsonKey(key: String?):String? = GsonUtils.optKey(this, key)


inline fun <reified T> String.jsonToList(): List<T> = GsonUtils.jsonToList(this)

inline fun <reified T>String.jsonToMutableList():List<T>? {
    if (this.isEmpty()) return null
    return GsonUtils.gson.fromJson(this, object : TypeToken<MutableList<T>>() {}.type)
}


inline fun <reified  T>String.jsonToBean():T? = GsonUtils.jsonToBean(this)

/*
 * Wraps one shared Gson instance, built lazily under a lock on first use, with helpers that turn
 * JSON text into objects, lists or maps and back. Most parse helpers catch any exception, print
 * its stack trace and return null, so callers get null for bad input rather than a throw.
 */
package com.altelin.ext

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

object GsonUtils {
    val gson: Gson by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
         Gson()
    }

    fun toJson(any: Any?): String? {
        return gson.toJson(any)
    }

    inline fun <reified T> jsonToBean(jsonString: String?): T? = try {
        gson.fromJson(jsonString, T::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    inline fun <reified T> jsonKeyToBean(
        jsonString: String?,
        key: String?
    ): T? = try {
        // optKey yields the key's value as text, so {"data":{"id":1}} with key "data" hands
        // {"id":1} to Gson; invalid JSON makes optKey return null.
        gson.fromJson(optKey(jsonString, key), T::class.java)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }


    fun optKey(
        jsonStr: String?, key: String?
    ): String? = try {
        JSONObject(jsonStr).optString(key)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    inline fun <reified T> jsonToList(
        jsonString: String?,
    ): ArrayList<T> {
        val list = ArrayList<T>()
        try {
            // Each array element is parsed on its own as T, and a failure part way keeps the
            // elements already added; non-array or invalid input gives an empty list, never null.
            val asJsonArray = JsonParser().parse(jsonString).asJsonArray
            for (element in asJsonArray) {
                list.add(gson.fromJson(element, T::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }


    /**
     * T is reified, so Gson parses the values as T.
     */
    inline fun <reified T> jsonToListMaps(jsonString: String?): List<Map<String, T?>>? = try {
        gson.fromJson(jsonString, object : TypeToken<List<Map<String, T?>>>() {}
            .type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    inline fun <reified T> jsonToMaps(jsonString: String?): Map<String, T?>? = try {
        gson.fromJson(jsonString, object : TypeToken<Map<String, T?>>() {}.type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * 将Map转成Json字符串
     */
    fun mapToJson(params: Map<String, Any>?): String {
        return Gson().toJson(params)
    }
}

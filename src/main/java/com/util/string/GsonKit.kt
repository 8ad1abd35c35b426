/*
 * One shared Gson parses JSON into the given class; malformed JSON throws.
 */
package com.util.string

import com.google.gson.Gson

object GsonKit {

    private val gson = Gson()

    @JvmStatic
    fun <T> jsonToBean(json: String, cls: Class<T>): T = gson.fromJson(json, cls)
}

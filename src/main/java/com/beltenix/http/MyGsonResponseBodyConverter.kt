/*
 * Decodes a Retrofit response body in two passes over the same text. The envelope's code is
 * checked first, and only a "200" envelope is handed to the adapter for the target type.
 */
package com.beltenix.http

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.beltenix.utils.StringUtils
import okhttp3.ResponseBody
import retrofit2.Converter

class MyGsonResponseBodyConverter<T>
constructor(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {

        // The body can be read only once, so the text is kept and parsed twice.
        val string = value.string()
        val response = gson.fromJson<BaseResponse2>(
                string,
                BaseResponse2::class.java
        )//获取基类
        // 如果 code 不等于 200，则手动抛出自定义异常 CommitException
        if (!StringUtils.equals(response.code, "200")) {
            value.close()
            throw CommitException(response.code, response.description)
        } else {
            try {
                // 数据转换失败时抛出 JsonParseException
                return adapter.fromJson(string)
            } catch (e: Exception) {
                // Any adapter failure is rethrown with the raw JSON attached, and the finally
                // block still closes the body.
                throw JsonParseException().setJson(string)
            } finally {
                value.close()
            }
        }
    }
}

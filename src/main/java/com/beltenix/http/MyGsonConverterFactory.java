/*
 * Plugs a Gson built with NullStringEmptyTypeAdapterFactory into Retrofit. Request objects of any
 * type are serialized to JSON with a UTF-8 charset. Responses are parsed by
 * MyGsonResponseBodyConverter with the adapter for the declared return type. NetworkManager
 * installs a fresh factory on each Retrofit it builds.
 */
package com.beltenix.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converters: request bodies as JSON, responses through MyGsonResponseBodyConverter.
 */
public class MyGsonConverterFactory extends Converter.Factory {
    static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private final Gson gson;

    public static MyGsonConverterFactory create() {
        return new MyGsonConverterFactory(new GsonBuilder().registerTypeAdapterFactory(new NullStringEmptyTypeAdapterFactory()).create());
    }

    private MyGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // HttpRulesTest expects this converter to throw CommitException for a code other than 200
        // and JsonParseException when data does not fit the type.
        return new MyGsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return value -> RequestBody.create(gson.toJson(value), JSON);
    }
}

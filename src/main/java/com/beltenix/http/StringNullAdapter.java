package com.beltenix.http;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// SKELETON (update helper replaces)
public class StringNullAdapter extends TypeAdapter<String> {
    @Override public void write(JsonWriter out, String value) throws IOException { out.value(value); }
    @Override public String read(JsonReader in) throws IOException { return in.nextString(); }
}

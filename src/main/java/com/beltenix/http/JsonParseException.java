/*
 * Checked exception that carries unparsed JSON text; setJson returns this, so it can be chained.
 */
package com.beltenix.http;

public class JsonParseException extends Exception {
    private String json;

    public String getJson() {
        return json;
    }

    public JsonParseException setJson(String json) {
        this.json = json;
        return this;
    }
}

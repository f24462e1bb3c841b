/*
 * Implements Retrofit's raw Converter; convert ignores its input and returns null.
 */
package com.landaren.jike.util.okhttp;

import java.io.IOException;

import retrofit2.Converter;

public class StringConverter implements Converter {

    @Override
    public Object convert(Object value) throws IOException {
        return null;
    }
}

/*
 * Lets Retrofit return response bodies as plain text: fromBody reads the whole stream into one
 * String for every call, whatever type is requested, and toBody builds no request body.
 */
package com.dalvetia.driver.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {
    /**
     * Line endings are normalized: readLine strips each terminator, and the system separator is
     * appended after every line, the last one included. For example, "ok\r\n{}" becomes
     * "ok\n{}\n", and an empty stream gives "".
     */
    public static String fromStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append(newLine);
        }
        return out.toString();
    }

    @Override
    public Object fromBody(TypedInput typedInput, Type type) throws ConversionException {
        // A failed read is reported as a conversion error, so the caller's failure callback runs.
        String text = null;
        try {
            text = fromStream(typedInput.in());
        } catch (IOException e) {
            throw new ConversionException(e);
        }
        return text;
    }

    /**
     * The request String, TypedString and TypedFile values in ApiService are encoded by Retrofit
     * itself.
     */
    @Override
    public TypedOutput toBody(Object o) {
        return null;
    }
}

/*
 * Holds one configured Jackson mapper, shared as a constant.
 */
package com.ym.tlifang.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The shared Jackson mapper of the services.
 */
public final class JsonUtil {

    /**
     * Unknown JSON properties are skipped instead of failing a read, and a bean with no properties
     * is written as {} instead of throwing.
     */
    public static final ObjectMapper jackson = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JsonUtil() {
    }
}

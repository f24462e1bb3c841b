package com.landaren.jike.util;

import java.util.UUID;

public class UUIDGenerator {
    /**
     * A random UUID without dashes, 32 hex characters.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

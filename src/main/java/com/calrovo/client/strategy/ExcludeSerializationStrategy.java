/*
 * Gson exclusion rule that drops every field marked with ExcludeSerialization while never
 * excluding a whole class.
 */
package com.calrovo.client.strategy;

import com.calrovo.client.annotation.ExcludeSerialization;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class ExcludeSerializationStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(FieldAttributes fa) {
        return fa.getAnnotation(ExcludeSerialization.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}

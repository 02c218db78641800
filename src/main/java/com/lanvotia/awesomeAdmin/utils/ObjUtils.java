/*
 * Bean helper for partial updates, where only the values that were supplied replace stored ones.
 */
package com.lanvotia.awesomeAdmin.utils;

import java.beans.PropertyDescriptor;
import java.util.Arrays;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class ObjUtils {
    /**
     * Copies the properties of source that are not null onto target.
     */
    public static <T> void merge(T target, T source) {
        BeanWrapper wrapper = new BeanWrapperImpl(source);
        // Collects the readable properties that are null on source; the copy skips them, so target
        // keeps its current values there.
        String[] nullProperties = Arrays.stream(wrapper.getPropertyDescriptors())
                .map(PropertyDescriptor::getName)
                .filter(name -> wrapper.isReadableProperty(name) && wrapper.getPropertyValue(name) == null)
                .toArray(String[]::new);
        // Copying source {id:5, nickname:"x", username:null} onto a stored user changes only id
        // and nickname.
        BeanUtils.copyProperties(source, target, nullProperties);
    }
}

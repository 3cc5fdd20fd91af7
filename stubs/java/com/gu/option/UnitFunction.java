package com.gu.option;

/**
 * Stand-in for com.gu:option 1.3 (not served): the function that Option.foreach runs on its value.
 */
public interface UnitFunction<T> {
    void apply(T value);
}

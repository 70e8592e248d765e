/*
 * Chooses which category set ObjectCategory.forFilter returns: all categories, or primitives only.
 */
package com.mitatix.stickfighter.figures;

public enum CategoryFilter {
    All,
    Primitives
}

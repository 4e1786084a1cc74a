/*
 * Kinds of element that PhotoEditor creates and reports to its editor callbacks.
 */
package com.callavex.girl.bikini.photo.suit.gbpeditor;

public enum ElementType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}

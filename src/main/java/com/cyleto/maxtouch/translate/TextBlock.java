/*
 * Holds one piece of text with its top and left coordinates.
 */
package com.cyleto.maxtouch.translate;

public final class TextBlock {
    String text;
    float top;
    float left;
}

/*
 * Stand-in for the RecyclerViewCardGallery helper (com.view.jameson.library, not served on Maven
 * Central). Written from the app's caller (the skin shop's CardAdapter): the two spacings, in dp,
 * of a card pager: the padding around each card and how much of the neighbouring cards shows.
 */
package com.view.jameson.library;

public class CardAdapterHelper {
    public int mPagePadding = 5;
    public int mShowLeftCardWidth = 15;
}

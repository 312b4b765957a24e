/*
 * Declares an empty interface that has no methods to implement.
 */
package com.cyleto.maxtouch.shop.inforce;

public interface GetSkinShopListener {
}

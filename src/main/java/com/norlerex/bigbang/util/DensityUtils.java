package com.norlerex.bigbang.util;

/** Second name of DensityUtil used by two views. */
public class DensityUtils extends DensityUtil {
}

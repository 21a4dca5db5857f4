package com.valsaro.base.so;

/**
 * Bytes of the library zip downloaded so far and in all.
 */
class SoFileInfo {
    long downloaded;
    long total;
}

/*
 * Declares the accessors each listed record supplies, such as name, picture and jump link.
 */
package com.evraren.player.bean;

public interface CommonBean {

    String name();

    String picUrl();

    String lastPlay();

    String showAllString();

    int func();

    boolean isSingleMedia();

    String jumpUrl();

    String update();

}

/*
 * Plain holder of five public strings with no behavior of its own.
 */
package com.evraren.player.entity;

public class ColumnInfo {
    public String name;
    public String memo;
    public String url;
    public String pic;
    public String count;
}

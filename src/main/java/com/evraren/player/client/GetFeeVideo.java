/*
 * Maps the VIP lookup response: host and shost arrive as child elements, clurl and count as
 * attributes on the root element itself, and cnts as a wrapped list of Cnt entries described by
 * attributes. Each Cnt also holds an isVip flag that parsing never sets, leaving it for client
 * code to mark.
 */
package com.evraren.player.client;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 获取vip图标的片源
 * Description	获取vip接口
 * Request With     videoid
 *参数	        备注
 *videoid  节目videoid或电影的id
 */
@Root(strict = false)
public class GetFeeVideo extends Rst {

    @Element(required = false)
    public String host;
    @Element(required = false)
    public String shost;

    /**
     * Attributes on this root type, so clurl and count are read from the response's outer element,
     * not from a child.
     */
    @Attribute(required = false)
    public String clurl;
    @Attribute(required = false)
    public int count;
    @ElementList(required = false)
    public List<Cnt> cnts;

    @Override
    public String toString() {
        return "GetFeeVideo{" +
                "host='" + host + '\'' +
                ", shost='" + shost + '\'' +
                ", clurl='" + clurl + '\'' +
                ", count=" + count +
                ", cnts=" + cnts +
                '}';
    }

    @Root(strict = false)
    public static class Cnt {
        @Attribute(required = false)
        public String name;
        @Attribute(required = false)
        public String url;
        @Attribute(required = false)
        public String pic1;
        @Attribute(required = false)
        public String pic2;

        @Attribute(required = false)
        public int unvipprice;
        /**
         * expiretime is kept as raw text; nothing here parses it as a date.
         */
        @Attribute(required = false)
        public String expiretime;

        /**
         * Has no annotation, so the XML parser ignores it and it stays false until code outside
         * the parser sets it; toString still includes it.
         */
        public boolean isVip = false;


        @Override
        public String toString() {
            return "Cnt{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", pic1='" + pic1 + '\'' +
                    ", pic2='" + pic2 + '\'' +
                    ", unvipprice=" + unvipprice +
                    ", expiretime='" + expiretime + '\'' +
                    ", isVip=" + isVip +
                    '}';
        }
    }
}

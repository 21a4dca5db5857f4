/*
 * Pairs a DLNA value type from RenderPlayerIface with its string value, both set at construction.
 */
package com.evraren.player.bean;

import com.evraren.player.service.RenderPlayerIface;

public class DlnaData {
    public RenderPlayerIface.DLNA type;
    public String value;

    public DlnaData(RenderPlayerIface.DLNA type, String value) {
        this.type = type;
        this.value = value;
    }
}

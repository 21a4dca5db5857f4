package com.letv.http.bean;

import java.io.Serializable;

/**
 * Marker of the beans the LeTV http layer hands back.
 */
public interface LetvBaseBean extends Serializable {
}

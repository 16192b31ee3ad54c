/*
 * Small working replacement for the outside ad SDK's ad entity: one ad server reply, its keys
 * named as these fields (see AdParser).
 */
package com.uniplay.adsdk.entity;

import java.io.Serializable;

public class AdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 when the server has an ad. */
    public int res;
    public String msg;
    public String title;
    public String desc;
    public String img;
    public String img2;
    public String img3;
    public String vurl;
    public String vmd5;
    /** Seconds an unplayed cached video is kept. */
    public long vdeltm;
    /** Failures after which requests wait noadwait seconds. */
    public int noadnum;
    public int noadwait;
    /** When positive, how many ads a feed load requests. */
    public int flnum;
}

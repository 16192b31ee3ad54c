/*
 * Small working replacement for the outside ad SDK: the intent extra names of the full-screen
 * video activity.
 */
package com.uniplay.adsdk.parser;

public class ParserTags {

    public static final String adentity = "adentity";
    public static final String fsv = "fsv";
}

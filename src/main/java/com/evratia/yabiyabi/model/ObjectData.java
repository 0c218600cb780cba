/*
 * Plain exposed fields with no init override, so the base class's empty init applies.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

public class ObjectData extends EndlessData {

    @Expose
    public String name;
    @Expose
    public String mediaKey;
    @Expose
    public int type;
    @Expose
    public int mediaType;
    @Expose
    public int rank;

}

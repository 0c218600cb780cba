/*
 * Base of every model here: a shared id, timestamps and a deleted flag, plus an init hook that
 * subclasses override to finish an object after deserialization.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Date;

public class EndlessData implements Serializable {

    @Expose
    public String _id;
    @Expose
    public Date createTime;
    @Expose
    public Date updateTime;
    @Expose
    public boolean invalid;

    public void init() {

    }
}

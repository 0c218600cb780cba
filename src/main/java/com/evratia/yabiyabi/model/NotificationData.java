/*
 * Title-and-content notice; its init override does nothing, like the base.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

public class NotificationData extends EndlessData {

    @Expose
    public String content;
    @Expose
    public String title;

    @Override
    public void init() {

    }
}

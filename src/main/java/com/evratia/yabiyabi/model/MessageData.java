/*
 * Message model holding subject, object and complement entries. init replaces a missing list with
 * an empty one and each missing object with a blank ObjectData.
 */
package com.evratia.yabiyabi.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class MessageData extends EndlessData {

    @Expose
    public ArrayList<ObjectData> subjects;
    @Expose
    public ObjectData object;
    @Expose
    public ObjectData complement;
    @Expose
    public int subjectCount;
    @Expose
    public int newsType;

    @Override
    public void init() {
        if (subjects == null) {
            subjects = new ArrayList<>();
        }
        // ObjectData has no init of its own, so these placeholders need no further setup.
        if (object == null) {
            object = new ObjectData();
        }
        if (complement == null) {
            complement = new ObjectData();
        }
    }
}

/*
 * Adds a subject-count suffix to the inherited message row binding.
 */
package com.evratia.yabiyabi.viewholder;

import android.view.View;

import com.evratia.yabiyabi.model.MessageData;

public abstract class StatusMultiSubject extends MultiSubject {
    public StatusMultiSubject(View view) {
        super(view);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);

        // With subjectCount 3 the label reads " 等3位好友"; at 1 or below it is a single space.
        if (getMessage().subjectCount > 1) {
            bindView(subjectCount, " 等" + getMessage().subjectCount + "位好友");
        } else {
            bindView(subjectCount, " ");
        }
    }

    @Override
    public abstract MessageData getMessage();
}

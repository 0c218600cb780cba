/*
 * Binds a message's subjects into up to three name slots plus a count line, with a verb set once
 * at construction. onBind needs getMessage() to return at least one subject, because the first
 * slot is always filled. Slots 1 and 2 and their dividers may be absent from the layout; when
 * present, they are shown or hidden on every bind so that recycled rows do not keep names from an
 * earlier message.
 */
package com.evratia.yabiyabi.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.model.MessageData;

public abstract class MultiSubject extends MyViewHolder {
  public TextView subject_name0;
  TextView subject_divider1;
  TextView subject_name1;
  TextView subject_divider2;
  TextView subject_name2;
  public TextView subjectCount;
  public TextView verb;

  public MultiSubject(View v) {
    // With no verb given, the verb view is bound to an empty string.
    this(v, "");
  }

  public MultiSubject(View v, String verbString) {
    super(v);
    subject_name0 = (TextView) v.findViewById(R.id.subject_name0);
    subject_divider1 = (TextView) v.findViewById(R.id.subject_divider1);
    subject_name1 = (TextView) v.findViewById(R.id.subject_name1);
    subject_divider2 = (TextView) v.findViewById(R.id.subject_divider2);
    subject_name2 = (TextView) v.findViewById(R.id.subject_name2);
    subjectCount = (TextView) v.findViewById(R.id.subjectCount);
    verb = (TextView) v.findViewById(R.id.verb);

    bindView(verb, verbString);

  }

  public abstract MessageData getMessage();

  public void onBind(int position) {
    super.onBind(position);

    // A subject of type 3 is wrapped in # marks, so a name X is shown as #X#; other types show the
    // bare name.
    if (getMessage().subjects.get(0).type == 3) {
      bindView(subject_name0, "#" + getMessage().subjects.get(0).name + "#");
    } else {
      bindView(subject_name0, getMessage().subjects.get(0).name);

    }

    if (subject_name1 != null) {

      // The divider and name move together, so a divider never shows without a following name.
      if (getMessage().subjects.size() > 1) {
        subject_divider1.setVisibility(View.VISIBLE);
        subject_name1.setVisibility(View.VISIBLE);
        bindView(subject_name1, getMessage().subjects.get(1).name);

      } else {
        subject_divider1.setVisibility(View.GONE);
        subject_name1.setVisibility(View.GONE);

      }

    }

    if (subject_name2 != null) {

      if (getMessage().subjects.size() > 2) {
        subject_divider2.setVisibility(View.VISIBLE);
        subject_name2.setVisibility(View.VISIBLE);
        bindView(subject_name2, getMessage().subjects.get(2).name);

      } else {
        subject_divider2.setVisibility(View.GONE);
        subject_name2.setVisibility(View.GONE);
      }

    }


    // subjectCount is a total and can exceed the three names shown: 5 binds " 等5人", while 1 or
    // less binds a single space.
    if(getMessage().subjectCount>1) {
      bindView(subjectCount, " 等" + getMessage().subjectCount + "人");
    }else{
      bindView(subjectCount," ");
    }

  }
}

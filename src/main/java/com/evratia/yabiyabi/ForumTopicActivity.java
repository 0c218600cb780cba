package com.evratia.yabiyabi;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.yabiyabi.model.TopicData;

/**
 * Hosts TopicFragment, which reads the "topicData" extra.
 */
public class ForumTopicActivity extends BaseSwipeBackActivity {
    public static void start(Fragment fragment, TopicData topicData) {
        Intent intent = new Intent(fragment.getActivity(), ForumTopicActivity.class);
        intent.putExtra("topicData", topicData);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("主题");
        setContentView(R.layout.forum_topic_activity);
    }
}

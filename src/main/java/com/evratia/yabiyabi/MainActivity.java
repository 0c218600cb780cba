package com.evratia.yabiyabi;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evratia.yabiyabi.util.Http;
import com.evratia.yabiyabi.util.MyPushMessageReceiver;
import com.evratia.yabiyabi.util.Rong;
import com.evratia.yabiyabi.util.Updated;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * The main screen: games by phase, the games I follow, the feed, the forum and the messages, one
 * page at a time, switched by the bar at the bottom, which also shows the unread counts.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    public interface UnreadListener {
        void onSuccess();
    }

    public int forumCount;
    int mMessageCount, mNotificationCount, mStatusCount, mGameCount, mChatCount, mCustomerCount;

    // Pages in the order of the bottom bar; the forum page is the only one with a menu of its own.
    static final int[] PAGES = {R.id.main_home, R.id.main_care, R.id.main_status, R.id.main_forum, R.id.main_message};
    static final int[] TABS = {R.id.tab_home, R.id.tab_care, R.id.tab_status, R.id.tab_forum, R.id.tab_message};
    static final String[] TITLES = {"呀比呀比", "关注的比赛", "动态", "呀比圈", "消息"};
    static final int[] HOME_PAGES = {R.id.home_started, R.id.home_created, R.id.home_finished};
    static final int[] MESSAGE_PAGES = {R.id.main_messages, R.id.main_notifications};

    TabLayout mMessageTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main);

        for (int id : TABS) {
            findViewById(id).setOnClickListener(this);
        }
        showPage(0);
        new Tabs((TabLayout) findViewById(R.id.home_tabs), HOME_PAGES);
        mMessageTabs = (TabLayout) findViewById(R.id.message_tabs);
        new Tabs(mMessageTabs, MESSAGE_PAGES);

        Updated.show(this);
        PushAgent.getInstance(this).enable();
        MyPushMessageReceiver.update();
        // Connecting registers the chat and customer-service unread listeners (util.Rong).
        Rong.connect(new Rong.RongListener() {
            @Override
            public void onSuccess() {
                updateCustomerCount(Rong.getCustomerCount());
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                showPage(i);
            }
        }
    }

    void showPage(int page) {
        for (int i = 0; i < PAGES.length; i++) {
            findViewById(PAGES[i]).setVisibility(i == page ? View.VISIBLE : View.GONE);
            findViewById(TABS[i]).setSelected(i == page);
        }
        getFragmentManager().findFragmentById(R.id.main_forum).setMenuVisibility(page == 3);
        setTitle(TITLES[page]);
    }

    /**
     * Shows one page of a tab group (the game phases, or messages and notifications).
     */
    class Tabs implements TabLayout.OnTabSelectedListener {
        int[] pages;

        Tabs(TabLayout tabs, int[] pages) {
            this.pages = pages;
            tabs.addOnTabSelectedListener(this);
            onTabSelected(tabs.getTabAt(tabs.getSelectedTabPosition()));
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            for (int i = 0; i < pages.length; i++) {
                // A fragment placed by a <fragment> tag has its view under the tag's id.
                findViewById(pages[i]).setVisibility(i == tab.getPosition() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    public void getUnread() {
        getUnread(null);
    }

    /**
     * Asks the server for the unread counts and shows them; announces new medals.
     */
    public void getUnread(final UnreadListener listener) {
        Http.get(MyApp.getHost() + "/v1/app/unread", new Http.Listener() {
            @Override
            public void onSuccess(JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                mMessageCount = json.optInt("messageCount");
                mNotificationCount = json.optInt("notificationCount");
                mStatusCount = json.optInt("statusCount");
                mGameCount = json.optInt("gameCount");
                forumCount = json.optInt("forumCount");
                updateBadges();
                int medalCount = json.optInt("medalCount");
                if (medalCount > 0) {
                    MedalsActivity.start(MainActivity.this, MyApp.getInstance().getUserData(), medalCount);
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    public void updateChatCount(int count) {
        mChatCount = count;
        updateBadges();
    }

    public void updateCustomerCount(int count) {
        mCustomerCount = count;
        invalidateOptionsMenu();
    }

    public void updateAudio() {
        invalidateOptionsMenu();
    }

    void updateBadges() {
        badge(R.id.badge_care, mGameCount);
        badge(R.id.badge_status, mStatusCount);
        badge(R.id.badge_forum, forumCount);
        badge(R.id.badge_message, mMessageCount + mNotificationCount + mChatCount);
        mMessageTabs.getTabAt(0).setText(mMessageCount > 0 ? "消息 " + mMessageCount : "消息");
        mMessageTabs.getTabAt(1).setText(mNotificationCount > 0 ? "通知 " + mNotificationCount : "通知");
    }

    void badge(int id, int count) {
        TextView badge = (TextView) findViewById(id);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The audio control shows once an entry was played (the player's entry has an id).
        AudioPlayer player = AudioPlayer.getInstance();
        MenuItem audio = menu.findItem(R.id.audio);
        audio.setVisible(player.getEntryData()._id != null);
        audio.setTitle(player.getPlayWhenReady() ? "暂停" : "播放");
        menu.findItem(R.id.settings).setTitle(mCustomerCount > 0 ? "设置 (" + mCustomerCount + ")" : "设置");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.audio:
                AudioPlayer.getInstance().setPlayWhenReady(!AudioPlayer.getInstance().getPlayWhenReady());
                return true;
            case R.id.self:
                UserSelfActivity.start();
                return true;
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Builds the settings list from a preference XML and wires its feedback, version and logout
 * entries. Feedback connects the chat client, then opens a customer-service chat. Version shows
 * the installed version name and a badge when a newer one is flagged. Clicking it starts an update
 * check whose app-wide listener re-enables the entry and shows toasts for some outcomes. Logout
 * asks for confirmation, signs out and restarts at the welcome screen.
 */
package com.evratia.yabiyabi.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.evratia.yabiyabi.MyApp;
import com.evratia.yabiyabi.R;
import com.evratia.yabiyabi.WelcomeActivity;
import com.evratia.yabiyabi.util.Logout;
import com.evratia.yabiyabi.util.MyToast;
import com.evratia.yabiyabi.util.Rong;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.rong.imkit.RongIM;

public class SettingsFragment extends PreferenceFragment {
    public SettingsFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // android.R.id.list is the list a PreferenceFragment puts its entries in. If it is found,
        // its padding is removed and its divider and background are replaced.
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        if (lv != null) {
            lv.setPadding(0, 0, 0, 0);
            lv.setDivider(getResources().getDrawable(R.drawable.settings_divider));
            lv.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        findPreference("feedback").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Rong.connect(new Rong.RongListener() {
                    @Override
                    public void onSuccess() {
                        // Opens the chat only when the chat instance is non-null, using the app's
                        // customer-service id.
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startCustomerServiceChat(getActivity(), MyApp.CustomerServiceId, "在线客服");
                        }
                    }
                });
                return true;
            }
        });
        if (MyApp.getInstance().hasNewVersion()) {
            // Swaps in a widget layout that marks the entry while the app flags a newer version.
            findPreference("version").setWidgetLayoutResource(R.layout.preference_widget_new);
        }
        try {
            // The summary shows the installed versionName; if the package lookup fails, the
            // summary is left unchanged.
            findPreference("version").setSummary("当前版本：" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findPreference("version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Clears the new-version flag and disables the entry, so no second check can start
                // while one is pending. The listener re-enables it for every status.
                MyApp.getInstance().setHasNewVersion(false);
                preference.setEnabled(false);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        preference.setEnabled(true);
                        switch (updateStatus) {
                            case 1: //没有更新
                                MyToast.show("恭喜你，已经是最新版 ^ω^", Gravity.CENTER);
                                break;
                            case 3: //网络请求超时
                                MyToast.show("检查更新超时 TヘT", Gravity.CENTER);
                                break;
                        }
                    }
                });
                // With auto popup on, the agent shows its own prompt when an update exists;
                // statuses other than 1 and 3 get no toast here.
                UmengUpdateAgent.setUpdateAutoPopup(true);
                UmengUpdateAgent.forceUpdate(getActivity());
                return true;
            }
        });

        findPreference("logout").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("退出登录此账号？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Signs out first, then opens the welcome screen.
                                Logout.logout();

                                Intent intent = new Intent(MyApp.getInstance(), WelcomeActivity.class);
                                // CLEAR_TASK with NEW_TASK drops every activity in the task, so
                                // Back cannot return to screens of the signed-out account.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The update agent keeps its listener app-wide; this screen's one goes with it.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }
}

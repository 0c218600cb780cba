package com.umeng.example;

/**
 * Wrapper class for the use of .xml resources inside the Umeng SDK.
 */
public final class R {
    public static final class string {
        public static final int UMAppUpdate = 0x7f09007f;

        public static final int UMBreak_Network = 0x7f090080;

        public static final int UMDialog_InstallAPK = 0x7f090081;

        public static final int UMGprsCondition = 0x7f090082;

        public static final int UMIgnore = 0x7f090083;

        public static final int UMNewVersion = 0x7f090084;

        public static final int UMNotNow = 0x7f090085;

        public static final int UMTargetSize = 0x7f090086;

        public static final int UMToast_IsUpdating = 0x7f090087;

        public static final int UMUpdateCheck = 0x7f09009a;

        public static final int UMUpdateContent = 0x7f090088;

        public static final int UMUpdateNow = 0x7f090089;

        public static final int UMUpdateSize = 0x7f09008a;

        public static final int UMUpdateTitle = 0x7f09008b;

        public static final int umeng_common_action_cancel = 0x7f09008c;

        public static final int umeng_common_action_continue = 0x7f09008d;

        public static final int umeng_common_action_info_exist = 0x7f09008e;

        public static final int umeng_common_action_pause = 0x7f09008f;

        public static final int umeng_common_download_failed = 0x7f090090;

        public static final int umeng_common_download_finish = 0x7f090091;

        public static final int umeng_common_download_notification_prefix = 0x7f090092;

        public static final int umeng_common_info_interrupt = 0x7f090093;

        public static final int umeng_common_network_break_alert = 0x7f090094;

        public static final int umeng_common_patch_finish = 0x7f090095;

        public static final int umeng_common_pause_notification_prefix = 0x7f090096;

        public static final int umeng_common_silent_download_finish = 0x7f090097;

        public static final int umeng_common_start_download_notification = 0x7f090098;

        public static final int umeng_common_start_patch_notification = 0x7f090099;

        public static final int umeng_common_icon = 0x7f0901be;

        public static final int tb_munion_tip_download_prefix = 0x7f0901b8;

    }

    public static final class color {
        public static final int tb_munion_item_force = 0x7f0e00f0;

    }

    public static final class layout {
        public static final int tb_munion_aditem = 0x7f040130;

        public static final int tb_munion_adview = 0x7f040131;

        public static final int umeng_common_download_notification = 0x7f040139;

        public static final int umeng_update_dialog = 0x7f040158;

    }

    public static final class id {
        public static final int ad_image = 0x7f100290;

        public static final int promoter_frame = 0x7f100291;

        public static final int progress_frame = 0x7f100292;

        public static final int status_msg = 0x7f100293;

        public static final int loading = 0x7f100294;

        public static final int umeng_common_icon_view = 0x7f1002a7;

        public static final int umeng_common_notification_controller = 0x7f1002a8;

        public static final int umeng_common_rich_notification_continue = 0x7f1002a9;

        public static final int umeng_common_rich_notification_cancel = 0x7f1002aa;

        public static final int umeng_common_notification = 0x7f1002ab;

        public static final int umeng_common_title = 0x7f1002ac;

        public static final int umeng_common_progress_text = 0x7f1002ad;

        public static final int umeng_common_progress_bar = 0x7f1002ae;

        public static final int umeng_update_wifi_indicator = 0x7f100324;

        public static final int umeng_update_id_close = 0x7f100325;

        public static final int umeng_update_frame = 0x7f100323;

        public static final int umeng_update_content = 0x7f100326;

        public static final int umeng_update_id_check = 0x7f100327;

        public static final int umeng_update_id_ok = 0x7f100328;

        public static final int umeng_update_id_cancel = 0x7f100329;

        public static final int umeng_update_id_ignore = 0x7f10032a;

    }

    public static final class drawable {

        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f020354;

        public static final int umeng_update_button_ok_bg_normal = 0x7f02035e;

        public static final int umeng_update_btn_check_off_holo_light = 0x7f020352;

        public static final int umeng_common_gradient_green = 0x7f0202c1;

        public static final int umeng_common_gradient_orange = 0x7f0202c2;

        public static final int umeng_common_gradient_red = 0x7f0202c3;

        public static final int tb_munion_icon = 0x7f02020a;

        public static final int umeng_update_button_check_selector = 0x7f02035b;

        public static final int umeng_update_button_ok_bg_selector = 0x7f02035f;

        public static final int umeng_logo_big = 0x7f0202c4;

        public static final int umeng_update_title_bg = 0x7f020364;

        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f020351;

        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f020353;

        public static final int umeng_update_btn_check_on_holo_light = 0x7f020355;

        public static final int umeng_update_button_ok_bg_tap = 0x7f020360;

        public static final int umeng_update_button_ok_bg_focused = 0x7f02035d;

        public static final int umeng_update_close_bg_normal = 0x7f020361;

        public static final int umeng_update_close_bg_tap = 0x7f020362;

        public static final int umeng_update_dialog_bg = 0x7f020363;

        public static final int umeng_update_wifi_disable = 0x7f020365;

        public static final int umeng_update_button_cancel_bg_focused = 0x7f020357;

        public static final int umeng_update_button_cancel_bg_selector = 0x7f020359;

        public static final int umeng_update_button_cancel_bg_tap = 0x7f02035a;

        public static final int umeng_update_button_close_bg_selector = 0x7f02035c;

        public static final int umeng_logo_big_subtitle = 0x7f0202c5;

        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f020356;

        public static final int umeng_update_button_cancel_bg_normal = 0x7f020358;

        public static final int tb_munion_item_selector = 0x7f02020b;

    }

}

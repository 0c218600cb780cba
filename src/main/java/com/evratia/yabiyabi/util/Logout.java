package com.evratia.yabiyabi.util;

import com.evratia.yabiyabi.MyApp;
import com.umeng.message.PushAgent;

/**
 * 此函数被调用时，只进行注销operation，而不进行提示及activity的链转
 */
public class Logout {
    /**
     * 注意：不清理用户数据
     * <li>1.断开IM服务 <br/>
     * <li>2.取消推送 <br/>
     * <li>3.通知服务器注销 <br/>
     * <li>4.清理Token <br/>
     */
    public static void logout(){
            //断开融云
            Rong.disconnect();
            //关闭推送功能
            PushAgent.getInstance(MyApp.getInstance()).disable();
            //通知服务器注销
            Http.postIgnoreResponse(MyApp.getHost() + "/v1/sign/logout");

            // Emptied last, after the server request is issued. It is set to an empty string
            // rather than null.
            MyApp.getInstance().setToken("");

    }

}

// Stand-in for the Alibaba SDK service registry: hands out the stand-in Qupai recorder service.
package com.alibaba.sdk.android;

import com.duanqu.qupai.sdk.android.QupaiService;

public class AlibabaSDK {
    public static <T> T getService(Class<T> type) {
        return type == QupaiService.class ? type.cast(new QupaiService()) : null;
    }
}

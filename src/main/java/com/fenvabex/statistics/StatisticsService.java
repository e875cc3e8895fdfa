/*
 * Static helpers that report statistics by HTTP POST through the shared HttpUtils instance: one
 * reports user activation, and two report ad events, one putting the event in the URL path and one
 * sending a list of events in the body. Each call returns after handing the request over; its
 * callback only logs, treating an act value of 0 in the response as success.
 */
package com.fenvabex.statistics;

import android.app.Activity;
import android.util.Log;

import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.bean.AdEventRequestBean;
import com.fenvabex.statistics.bean.AdEventResponseBean;
import com.fenvabex.statistics.bean.UserActiveResponseBean;
import com.fenvabex.utils.JacksonUtils;
import com.fenvabex.utils.LogUtils;

import java.util.Arrays;

final class StatisticsService {

    /**
     * Throws so the class is never instantiated, even through reflection.
     */
    private StatisticsService() {
        throw new IllegalArgumentException("don't instantiate this class.");
    }

    static void userActiveStatistics(final String baseUrl, final Activity activity, String udid) {


        // Body fields come from FieldUtils for the given activity and udid.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addBodyParams(FieldUtils.creatUserActiveFieldMap(activity, udid))
                .build();

        HttpUtils.getInstance().post("STATISTICS", baseUrl, request, new BeanCallback<UserActiveResponseBean>() {
            @Override
            public void onFailure(Throwable throwable) {
                if (throwable != null) {
                    Log.e(" fenvabex_statistics...", "user active log failed. " + throwable.getMessage());

                }
            }

            @Override
            public void onSuccess(UserActiveResponseBean userActiveResponseBean) {
                if (userActiveResponseBean != null) {
                    // act 0 means the record was accepted; any other value is logged as a failure
                    // together with that value.
                    if (userActiveResponseBean.getAct() == 0) {
                        Log.i(" fenvabex_statistics...", "user active log success. ");
                    } else {
                        Log.e(" fenvabex_statistics...", "user active log failed. " + userActiveResponseBean.getAct());
                    }
                }
            }
        });
    }

    @Deprecated
    static void adEventStatistics(String feedT, String eventT, String eventId, String adId) {

        // Segments are appended as given, in the order feed, feedback, event type, event id; e.g.
        // feedT "a", eventT "click", eventId "7" gives the path /service/a/feedback/click/7.
        final String adEventUrl = new StringBuilder().append("http://stat.analytics.example")
                .append("/service/").append(feedT).append("/feedback")
                .append("/").append(eventT)
                .append("/").append(eventId)
                .toString();

        // The ad id travels as the URL parameter adid.
        HttpRequest request = new HttpRequest.ClientBuilder().addUrlParams("adid", adId).build();

        HttpUtils.getInstance().post("STATISTICS", adEventUrl, request, new BeanCallback<AdEventResponseBean>() {
            @Override
            public void onFailure(Throwable throwable) {
                if (throwable != null) {
                    Log.e(" fenvabex_statistics...", "ad event failed. " + throwable.getMessage());
                }
            }

            @Override
            public void onSuccess(AdEventResponseBean adEventResponseBean) {
                if (adEventResponseBean != null) {
                    if (adEventResponseBean.getAct() == 0) {
                        Log.i(" fenvabex_statistics...", "ad event success. ");
                    } else {
                        Log.e(" fenvabex_statistics...", "ad event failed. " + adEventResponseBean.getMsg());
                    }
                }
            }
        });

    }

    /**
     * Sends every given event in one request; called with no arguments, the list is empty.
     */
    static void adEventStatistics(AdEventRequestBean... bean) {
        final String adEventUrl = "http://sum.analytics.example/user/log/ad";

        // Arrays.asList wraps the varargs array as a list, which JacksonUtils turns into one
        // string used as the whole request body.
        String str = JacksonUtils.beanAsString(Arrays.asList(bean));

        HttpRequest request = new HttpRequest.ClientBuilder().addBodyParams(str).build();

        HttpUtils.getInstance().post("adEventStatistics", adEventUrl, request, new BeanCallback<AdEventResponseBean>() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.E(throwable.getMessage());
            }

            @Override
            public void onSuccess(AdEventResponseBean adEventResponseBean) {
                // act 0 logs the message at debug level; any other value logs it as an error.
                if (adEventResponseBean.getAct() == 0) {
                    LogUtils.D("ad event: " + adEventResponseBean.getMsg());
                } else {
                    LogUtils.E("ad event: " + adEventResponseBean.getMsg());
                }
            }
        });
    }
}

package com.ralreno.oncon.app.home.model;

import java.util.ArrayList;

/**
 * Sample ads and topics for the home page, used instead of the server while DEBUG is on.
 */
public class EpTestData {

    public static boolean DEBUG = false;

    public static ArrayList<EpAdM> getAds() {
        ArrayList<EpAdM> ads = new ArrayList<EpAdM>();
        for (int i = 1; i <= 3; i++) {
            EpAdM ad = new EpAdM();
            ad.adId = String.valueOf(i);
            ad.imageUrl = "";
            ad.adUrl = "about:blank";
            ad.adType = 1;
            ads.add(ad);
        }
        return ads;
    }

    public static ArrayList<EpTopicM> getTopics() {
        ArrayList<EpTopicM> topics = new ArrayList<EpTopicM>();
        String[] types = {"公告", "新闻", "活动"};
        for (int i = 0; i < types.length; i++) {
            EpTopicM topic = new EpTopicM();
            topic.topicTitle = types[i] + "示例 " + (i + 1);
            topic.browseCount = (i + 1) * 10;
            topic.coverUrl = "";
            topic.topicUrl = "about:blank";
            topic.typeName = types[i];
            topics.add(topic);
        }
        return topics;
    }
}

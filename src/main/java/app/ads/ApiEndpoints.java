/*
 * Builds the ad service URLs by joining the base, the advertise path and a suffix. All are
 * computed once at class load, so later changes to baseUrl or advertisePath do not reach them.
 */
package app.ads;

public class ApiEndpoints {

    public static String baseUrl = "https://ads.example/api/v1.0/";
    public static String advertisePath = "provider/advertise/";


    public static String bannerUrl = baseUrl + advertisePath + "banner";
    public static String notificationUrl = baseUrl + advertisePath + "notification";
    public static String eventsUrl = baseUrl  + "events/";
    public static String dialogUrl = baseUrl + advertisePath +"dialog";
    public final static String conditionUrl = baseUrl + advertisePath + "condition";
    public static String dialogEventsUrl = dialogUrl + "/events/";


}

/*
 * Builds property sets for analytics events and hands them to the shared tracker instance. Every
 * public method except trackEvent ends in trackEventWithParams. Properties use fixed keys such as
 * "Section", "Source", "Type", "Result" and "Action", and each helper fills the keys its event
 * needs.
 */
package unnamed;

import org.json.JSONObject;

public class Analytics {
  private static final String TAG = "abe";

  /**
   * Sends the event with null properties rather than an empty object.
   */
  public static void trackEvent(EventType event) {
    MixpanelTracker.getInstance().track(event, null);
  }

  public static void trackEventWithSection(EventType event, String section) {
    EventProperties eventParams = new EventProperties();
    eventParams.putString("Section", section);
    trackEventWithParams(event, eventParams);
  }

  public static void trackEventWithParams(EventType event, JSONObject eventParams) {
    MixpanelTracker.getInstance().track(event, eventParams);
  }

  public static void trackScreenShown(String screenName, String source) {
    EventProperties eventParams = new EventProperties();
    eventParams.putString("Section", screenName);
    eventParams.putString("Source", source);
    Analytics.trackEventWithParams(AnalyticsEvents.showScreen, eventParams);
  }

  /**
   * Success and failure share the userLoggedInOut event and are told apart only by "Result". When
   * isLoginPage is false, the section is recorded as "Registration".
   */
  public static void trackLoginResult(boolean isLoginPage, String loginType) {
    String section = isLoginPage ? "Login" : "Registration";
    EventProperties eventParams = new EventProperties();
    eventParams.putString("Section", section);
    eventParams.putString("Type", loginType);
    eventParams.putString("Result", "Success");
    Analytics.trackEventWithParams(AnalyticsEvents.userLoggedInOut, eventParams);
  }

  /**
   * Uses the same keys as a success, plus the message and the status code, which is stored as an
   * integer under "Error Code".
   */
  public static void trackLoginFailure(boolean isLoginPage, String type, String errorMessage,
      int statusCode) {
    String section = isLoginPage ? "Login" : "Registration";
    EventProperties eventParams = new EventProperties();
    eventParams.putString("Section", section);
    eventParams.putString("Type", type);
    eventParams.putString("Result", "Fail");
    eventParams.putString("Error Message", errorMessage);
    eventParams.putInt("Error Code", statusCode);
    Analytics.trackEventWithParams(AnalyticsEvents.userLoggedInOut, eventParams);
  }

  public static void trackTimeSpent(String section, int seconds) {
    EventProperties eventParams = new EventProperties();
    eventParams.putString("Section", section);
    eventParams.putInt("Time Spent Seconds", seconds);
    Analytics.trackEventWithParams(AnalyticsEvents.timeSpent, eventParams);
  }

  /**
   * Reported as a button click under the fixed section "Settings Changed", with enabled mapped to
   * "On" or "Off".
   */
  public static void trackSettingChanged(String type, boolean enabled, String source) {
    EventProperties eventParams = new EventProperties();
    eventParams.putString("Section", "Settings Changed");
    eventParams.putString("Type", type);
    eventParams.putString("Action", enabled ? "On" : "Off");
    eventParams.putString("Source", source);
    Analytics.trackEventWithParams(AnalyticsEvents.buttonClick, eventParams);
  }
}

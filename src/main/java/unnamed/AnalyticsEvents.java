/*
 * Shared event-type constants, each created once with the display name the tracker reports.
 * Analytics and PocketDetection pass these instances instead of building event types themselves.
 */
package unnamed;

public final class AnalyticsEvents {
  public static final EventType appOpened = new EventType("App Opened");
  public static final EventType timeSpent = new EventType("Time Spent");
  public static final EventType buttonClick = new EventType("Button Click");
  public static final EventType showScreen = new EventType("Show Screen");
  public static final EventType optimized = new EventType("Optimized");
  public static final EventType featureActivation = new EventType("Feature Activation");
  public static final EventType userLoggedInOut = new EventType("User Logged In Out");
  public static final EventType featureEvent = new EventType("Feature Event");
  public static final EventType notification = new EventType("Notification");
  public static final EventType UPGRADE_RESULT = new EventType("Upgrade Result");
}

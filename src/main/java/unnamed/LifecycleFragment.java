/*
 * Injects a headless fragment into an activity once, then turns the fragment's lifecycle callbacks
 * into AppLifecycle events on the activity's registry. ensureInjected must run first; getFragment
 * only finds the fragment afterwards. On start and resume an optional listener is told before the
 * event is dispatched, and the listener is dropped on destroy.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Headless fragment that forwards the host activity's lifecycle events to
 * {@link AppLifecycleRegistryOwner} or {@link AppLifecycleOwner} activities.
 */
public final class LifecycleFragment extends Fragment {
  /**
   * Fixed tag used both to avoid adding a second fragment and to look it up later.
   */
  private static final String REPORT_FRAGMENT_TAG = "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag";

  interface LifecycleListener {
    void onStartEvent();

    void onResumeEvent();
  }

  LifecycleListener listener;

  public static void ensureInjected(Activity activity) {
    FragmentManager fragmentManager =
            activity.getFragmentManager();
    if (fragmentManager.findFragmentByTag(REPORT_FRAGMENT_TAG) == null) {
      fragmentManager.beginTransaction().add(new LifecycleFragment(),
              REPORT_FRAGMENT_TAG).commit();
      // Run the transaction now so later lookups by tag find the fragment.
      fragmentManager.executePendingTransactions();
    }
  }

  static LifecycleFragment getFragment(Activity activity) {
    return (LifecycleFragment) activity.getFragmentManager()
            .findFragmentByTag(REPORT_FRAGMENT_TAG);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Creation is reported once the activity's own onCreate has finished.
    handleLifecycleEvent(AppLifecycle.Event.ON_CREATE);
  }

  @Override
  public final void onStart() {
    super.onStart();
    if (listener != null) {
      listener.onStartEvent();
    }
    handleLifecycleEvent(AppLifecycle.Event.ON_START);
  }

  @Override
  public final void onResume() {
    super.onResume();
    if (listener != null) {
      listener.onResumeEvent();
    }
    handleLifecycleEvent(AppLifecycle.Event.ON_RESUME);
  }

  @Override
  public final void onPause() {
    super.onPause();
    handleLifecycleEvent(AppLifecycle.Event.ON_PAUSE);
  }

  @Override
  public final void onStop() {
    super.onStop();
    handleLifecycleEvent(AppLifecycle.Event.ON_STOP);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    handleLifecycleEvent(AppLifecycle.Event.ON_DESTROY);
    listener = null;
  }

  private void handleLifecycleEvent(AppLifecycle.Event event) {
    Activity activity = getActivity();
    // A registry owner takes precedence and returns early, so an activity that is both kinds gets
    // each event once.
    if (activity instanceof AppLifecycleRegistryOwner) {
      ((AppLifecycleRegistryOwner) activity).getLifecycleRegistry().handleEvent(event);
      return;
    }
    if (activity instanceof AppLifecycleOwner) {
      AppLifecycle lifecycle = ((AppLifecycleOwner) activity).getLifecycle();
      // A lifecycle that is not an AppLifecycleRegistry is left alone, as is an activity of
      // neither kind.
      if (lifecycle instanceof AppLifecycleRegistry) {
        ((AppLifecycleRegistry) lifecycle).handleEvent(event);
      }
    }
  }

}

// Stand-in for the Audience Network's ad loader (the SDK is not served and its servers can't be reached): every
// load answers "no fill" (error 1001).
package unnamed;

import android.content.Context;

import com.facebook.ads.c;
import com.facebook.ads.l$1;

public class AdLoadController {
    private l$1 listener;

    public AdLoadController(Context context, String placementId, AdTemplate template, PlacementType placementType,
                            int adCount) {
    }

    public void setListener(l$1 listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.a(new c(1001, "No fill"));
    }
}

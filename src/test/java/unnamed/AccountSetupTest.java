package unnamed;

import android.content.Context;

import com.brarilia.backend.LocalBackend;
import com.brarilia.oauth2.model.listener.OAuthDataHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {
    private LocalBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new LocalBackend().start();
        backend.pointAppHere();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void anonymousSetUpStoresUserDeviceTokenAndAppInstance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicBoolean done = new AtomicBoolean();
        OAuthManager2.initWithCallbacks(() -> {
            done.set(true);
            return Unit.INSTANCE;
        }, null);
        BackendTestSupport.waitFor(done::get);

        OAuthDataHolder holder = OAuthInformationHolder.createDataHolder(app);
        assertFalse(holder.getAnonymousAccessToken().isEmpty());
        assertFalse(holder.getRefreshToken().isEmpty());
        assertNotNull(backend.user(holder.getOEuserId()));
        assertTrue(Settings3.getDeviceId().startsWith("D"));
        assertTrue(holder.getAppInstanceId().startsWith("A"));
        assertEquals(holder.getAnonymousAccessToken(), OAuthManager2.getAccessToken(app));
    }
}

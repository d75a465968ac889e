package renvotec.ursmobilesafety.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renvotec.ursmobilesafety.R;
import renvotec.ursmobilesafety.security.UrlBuilder;
import renvotec.ursmobilesafety.settings.SettingsStore;

/** The storage, settings and URL rules that the send path, the shop and the downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportStoreAndCartCountTheirOwnEntries() {
        CacheStore store = new CacheStore(context);
        String reports = context.getString(R.string.failed_local_data);
        String cart = context.getString(R.string.cartPoolCache);

        assertEquals("{}", store.readCache(reports));
        assertTrue(store.writeCache("{\"1700000000\":{},\"1700000001\":{}}", reports));
        assertTrue(store.writeCache("{\"CART_CONTENT\":{\"order_list\":{\"8711111111111\":{}}}}", cart));

        assertEquals(2, store.countEntries(context.getString(R.string.pending_checklist)));
        assertEquals(1, store.countEntries(context.getString(R.string.shop_filename)));
        assertTrue(store.deleteCache(reports));
        assertEquals(0, store.countEntries(reports));
    }

    @Test
    public void emptyProjectKeyIsRemovedAndNullValuesKeepTheOldOnes() {
        SettingsStore settings = new SettingsStore(context);
        settings.saveSettings("Client", "P-1", "{\"key\":\"PL-1\"}", "12", "day");
        settings.saveSettings("Client", "P-2", "", null, null);

        assertEquals("P-2", settings.getProjectId());
        assertNull(settings.getProjectKey());
        assertEquals("12", settings.getSecondaryValue());
        assertEquals("day", settings.getTertiaryValue());
    }

    @Test
    public void requestUrlCarriesTheLanguage() throws Exception {
        JSONObject config = new JSONObject().put("params", new JSONObject().put("lang", "en"));

        assertEquals("http://127.0.0.1:8765/report?lang=en",
                new UrlBuilder(context).buildUrl(context.getString(R.string.endpoint_lmra), config));
    }
}

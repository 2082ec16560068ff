/*
 * Tests PaisCategActivity, where country and category pairs are switched on and off in an
 * ExpandableListView. openConfig builds the screen and settles its loading. tapFirstCategory
 * expands one group, clicks that group's first child and reads the toggled PaisCateg back from the
 * adapter. The tests cover a successful toggle, refusals (free limit, network error) and a load
 * with no connection. grouped calls the private prepareListData through reflection to check how a
 * flat list of pairs is split into country groups.
 */
package com.zalvitec.newtification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.zalvitec.newtification.activity.MainActivity;
import com.zalvitec.newtification.activity.PaisCategActivity;
import com.zalvitec.newtification.adapter.PaisCategExpandableAdapter;
import com.zalvitec.newtification.bean.PaisCateg;
import com.zalvitec.newtifications.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigTest extends AppTestBase {

    private PaisCategActivity openConfig(Intent intent) throws Exception {
        PaisCategActivity config = Robolectric.buildActivity(PaisCategActivity.class, intent).setup().get();
        settle();
        return config;
    }

    private ExpandableListView list(PaisCategActivity config) {
        return (ExpandableListView) config.findViewById(R.id.expandableListView);
    }

    /** Taps the first category of a group, with only that group open. */
    private PaisCateg tapFirstCategory(PaisCategActivity config, int group) throws Exception {
        list(config).expandGroup(group);
        // Flat positions count group headers plus the rows of expanded groups; with only this
        // group open and the earlier ones collapsed, the first child sits at group + 1 (for group
        // 1: header 1, child 2).
        list(config).performItemClick(null, group + 1, 0);
        settle();
        return ((PaisCategExpandableAdapter) list(config).getExpandableListAdapter()).getChild(group, 0);
    }

    @Test
    public void tapTogglesAPairAndClearsTheFeedCache() throws Exception {
        register();
        // A cache_time of now stands for a fresh feed cache; a successful toggle must reset it to
        // 0 so the next feed load fetches again.
        prefs.edit().putLong("cache_time", System.currentTimeMillis()).apply();
        // The no_config extra makes the screen open with the no_config snackbar.
        PaisCategActivity config = openConfig(new Intent().putExtra("no_config", true));
        assertSnackbar(config.getString(R.string.no_config));
        PaisCategExpandableAdapter adapter = (PaisCategExpandableAdapter) list(config).getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("Brazil", adapter.getGroup(0));
        assertEquals(4, adapter.getChildrenCount(0));

        PaisCateg business = tapFirstCategory(config, 0);
        assertEquals("Business", business.getCategoria());
        assertTrue(business.isAtivado());
        assertEquals(0, prefs.getLong("cache_time", -1));
        // A second tap on the same child switches the pair off again.
        assertFalse(tapFirstCategory(config, 0).isAtivado());

        // Going back from this screen starts MainActivity.
        config.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalShowsTheFreeLimitOrANetworkErrorAndNoDataShowsNoConnection() throws Exception {
        register();
        // With br/b already followed, a free user's tap on a pair in the second group stays off
        // and shows limite_pais_vfree.
        follow("br/b");
        PaisCategActivity config = openConfig(new Intent());
        assertFalse(tapFirstCategory(config, 1).isAtivado());
        assertSnackbar(config.getString(R.string.limite_pais_vfree));

        becomePro();
        // Once the backend is stopped, even a pro user's toggle fails; the pair stays off and
        // network_error is shown.
        backend.stop();
        assertFalse(tapFirstCategory(config, 1).isAtivado());
        assertSnackbar(config.getString(R.string.network_error));

        // A screen opened while the backend is down has no pairs to show and reports
        // no_connection.
        config = openConfig(new Intent());
        assertSnackbar(config.getString(R.string.no_connection));
    }

    private List<String> grouped(String... countries) throws Exception {
        List<PaisCateg> pairs = new ArrayList<>();
        for (String country : countries) {
            // Only the country varies between inputs; the second argument gets c0, c1 and so on
            // from the running list size, so every pair is distinct.
            pairs.add(new PaisCateg(country, "c" + pairs.size(), country, "s", false));
        }
        Method prepare = PaisCategActivity.class.getDeclaredMethod("prepareListData", List.class);
        prepare.setAccessible(true);
        List<String> groups = new ArrayList<>();
        // The result is cast to LinkedHashMap, so groups come out in order of first appearance;
        // each one is recorded as key plus size, e.g. "BR2".
        for (Map.Entry<String, List<PaisCateg>> group : ((LinkedHashMap<String, List<PaisCateg>>) prepare.invoke(
                Robolectric.buildActivity(PaisCategActivity.class).get(), pairs)).entrySet()) {
            groups.add(group.getKey() + group.getValue().size());
        }
        return groups;
    }

    @Test
    public void configurationGroupsRunsOfOneCountry() throws Exception {
        // A run at the start, a run at the end, a single-item tail and a single item all give one
        // group per country with the right count.
        assertEquals(Arrays.asList("BR2", "US2"), grouped("BR", "BR", "US", "US"));
        assertEquals(Arrays.asList("BR2", "US1"), grouped("BR", "BR", "US"));
        assertEquals(Arrays.asList("BR1", "US2"), grouped("BR", "US", "US"));
        assertEquals(Arrays.asList("BR1"), grouped("BR"));
    }
}

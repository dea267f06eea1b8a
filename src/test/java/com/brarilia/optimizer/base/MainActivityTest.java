package com.brarilia.optimizer.base;

import com.brarilia.optimizer.R;
import com.brarilia.optimizer.appmanager.AppManagerActivity;
import com.brarilia.optimizer.base.services.BoostService;
import com.brarilia.optimizer.junk.JunkFilesActivity;
import com.brarilia.optimizer.memory.OptimizeMemoryActivity;
import com.brarilia.optimizer.pm.PrivacyManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theDashboardBoostsAndOpensEachTool() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rows = {R.id.layout_clean_memory, R.id.layout_clean_storage, R.id.layout_manage_apps, R.id.layout_manual_clean_apps};
        Class<?>[] tools = {OptimizeMemoryActivity.class, JunkFilesActivity.class, AppManagerActivity.class, PrivacyManagerActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(tools[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.btn_boost).performClick();
        assertEquals(BoostService.ACTION_BOOST_IN_APP, shadowOf(main).getNextStartedService().getAction());
    }
}

/*
 * Tests the badge handling of LoanServiceManager on one service entry with id 1. It uses the
 * application's shared manager and a new manager built on the same context.
 */
package cn.branonex.financial_v2.manager;

import static org.junit.Assert.assertEquals;

import cn.branonex.financial_v2.app.CustomApplication;
import cn.branonex.financial_v2.model.CarServiceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A badge the user cleared stays cleared while the server sends the same count, and shows again
 * when the server sends another; the list survives a new manager (the app's next start).
 */
@RunWith(RobolectricTestRunner.class)
public class LoanServiceManagerTest {

    @Test
    public void clearedBadgeHoldsUntilTheServerChangesIt() {
        LoanServiceManager manager = CustomApplication.getLoanServiceManager();
        manager.setServices(Collections.singletonList(entry(3)));
        // Clears the badge of entry 1 by setting it to -1.
        manager.setBadge(1, -1);

        manager.setServices(Collections.singletonList(entry(3)));
        assertEquals(-1, manager.getServices().get(0).getBadge());
        // A new manager reads the stored list, so -1 must still be there without any setServices
        // call.
        LoanServiceManager restarted = new LoanServiceManager(CustomApplication.getAppContext());
        assertEquals(-1, restarted.getServices().get(0).getBadge());

        // A different count, 5 instead of 3, replaces the cleared value.
        manager.setServices(Collections.singletonList(entry(5)));
        assertEquals(5, manager.getServices().get(0).getBadge());
    }

    /**
     * Every entry has id 1, so setBadge(1, ...) always targets it; only the badge count differs
     * between calls.
     */
    private static CarServiceModel entry(int badge) {
        CarServiceModel model = new CarServiceModel();
        model.id = 1;
        model.name = "车险比价";
        model.badge = badge;
        model.need_badge = 1;
        return model;
    }
}

package com.telverio.renraria.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telverio.renraria.rest.pojo.UserPojo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Constant's saved state: the active role and browsing position survive the loss of the statics
 * (as after process death), and nothing comes back once a logout has cleared SP_MBL.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstantStateTest {

    @After
    public void clearStatics() {
        Constant.selUserPojo = null;
        Constant.pathStack.clear();
        Constant.sharedInstId = "";
        Constant.isInsideSharedInst = false;
    }

    @Test
    public void activeRoleComesBackUntilLogoutClearsIt() {
        Context app = RuntimeEnvironment.getApplication();
        UserPojo user = new UserPojo();
        user.setLoginId("prof@academy.example");
        user.setRolename("Professor");
        user.setInst_id("i2");
        Constant.selUserPojo = user;
        Constant.pathStack.push("/Physics");
        Constant.sharedInstId = "i9";
        Constant.isInsideSharedInst = true;
        Constant.saveInstanceState(app);

        clearStatics();
        Constant.restoreInstanceState(app);
        assertEquals("Professor", Constant.selUserPojo.getRolename());
        assertEquals("i2", Constant.selUserPojo.getInst_id());
        assertEquals("/Physics", Constant.pathStack.peek());
        assertEquals("i9", Constant.sharedInstId);

        // Logout clears SP_MBL; LoginActivity.onResume then nulls the user and restores.
        app.getSharedPreferences("SP_MBL", Context.MODE_PRIVATE).edit().clear().commit();
        clearStatics();
        Constant.restoreInstanceState(app);
        assertNull(Constant.selUserPojo);
        assertEquals(0, Constant.pathStack.size());
    }
}

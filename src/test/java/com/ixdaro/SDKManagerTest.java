package com.ixdaro;

import static com.ixdaro.TestSupport.idle;
import static com.ixdaro.TestSupport.unity;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.start();
    }

    @Test
    public void channelFacts() {
        SDKManagerImpl sdk = SDKManager.getInstance();
        assertSame(sdk, SDKManager.getInstance());
        assertEquals(0, sdk.getChannelID());
        assertEquals("2.2.10", sdk.getValue("Version", "x"));
        assertEquals("x", sdk.getValue("Missing", "x"));
        assertTrue(sdk.isSupport("Order"));
        assertFalse(sdk.isSupport("Login"));
        assertTrue(sdk.isInited());
    }

    @Test
    public void loginReportsNotSupportOnTheUserCallback() {
        SDKManagerImpl sdk = SDKManager.getInstance();
        sdk.setUserCallback("Game", "OnUser");
        sdk.login();
        idle();
        assertEquals("Game.OnUser {\"msg\":\"Not support Login!\",\"code\":\"1\"}", unity().get(0));
    }
}

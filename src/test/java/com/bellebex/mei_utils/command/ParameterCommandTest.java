package com.bellebex.mei_utils.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import com.bellebex.mei_utils.MyApp;
import com.bellebex.mei_utils.Data.Parameter;
import com.bellebex.mei_utils.core.Communication;
import com.bellebex.mei_utils.core.DeviceLink;
import com.bratara.eep2idhelper.EEP2;
import com.bratara.eep2idhelper.EEP2DBHelper;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platformserver.PlatformServer;

/**
 * Without an MCU the device links to Parameter.ip/port itself and answers the server's E01
 * parameter SET and GET from its EEP store (EEP2CommHelper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ParameterCommandTest {
    private PlatformServer server;

    @After
    public void tearDown() {
        DeviceLink.closeDevice();
        if (server != null) {
            server.stop();
        }
    }

    private static String chars(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void e01SetThenGetGoesThroughTheEepStore() throws Exception {
        EEP2DBHelper eep = EEP2DBHelper.getEep2DBHelper();
        eep.addEEP2(new EEP2(0x3005, 2, new byte[]{0, 3}));
        Parameter.INSTANCE.setIMEI("861234567890123");
        DeviceLink.reset();
        DeviceLink.wifiUp();
        server = new PlatformServer();
        Parameter.INSTANCE.setIp(server.host());
        Parameter.INSTANCE.setPort(server.tcpPort());
        new Communication(RuntimeEnvironment.getApplication());
        assertNotNull("no link to Parameter.ip/port", DeviceLink.awaitServer(server, "AAC", 10000));

        // SET (0) on channel 1, serial 7: tag 0x3005, 2 bytes, 0x0050
        server.send('e', "E01", chars(0, 1, 7, 0x30, 0x05, 0, 2, 0, 0x50));
        PlatformServer.Frame set = DeviceLink.awaitServer(server, "E01", 10000);
        assertNotNull("E01 SET not answered", set);
        assertArrayEquals(new byte[]{0, 1, 7, 0x30, 0x05, 0, 2, 0, 0},
                set.data.getBytes(StandardCharsets.ISO_8859_1));
        assertArrayEquals(new byte[]{0, 0x50}, eep.getBytesFrom(0x3005));

        // GET (1), serial 8: the stored value comes back
        server.send('e', "E01", chars(1, 1, 8, 0x30, 0x05, 0, 2));
        PlatformServer.Frame get = DeviceLink.awaitServer(server, "E01", 10000);
        assertNotNull("E01 GET not answered", get);
        assertArrayEquals(new byte[]{1, 1, 8, 0x30, 0x05, 0, 2, 0, 0x50},
                get.data.getBytes(StandardCharsets.ISO_8859_1));
    }
}

/*
 * Checks that SelfPayInfo.init and SelfRoleInfo.init copy a game's JSON keys into their fields,
 * and that once a key is missing, later fields stay null even when their keys are present.
 */
package com.privozo.afksummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    @Test
    public void payInfoReadsTheGameOrderAndStopsAtAMissingKey() {
        // The short keys map onto fields: a to product_id, c to order_id, d to amt and f to
        // notice_url. amt keeps the string "6.00" as given, and ext stays null with this JSON.
        SelfPayInfo pay = new SelfPayInfo();
        pay.init("{\"a\":\"p1\",\"c\":\"o9\",\"q\":\"sku1\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\","
                + "\"ucid\":\"r7\",\"userName\":\"Hero\",\"level\":\"12\",\"vip\":\"3\",\"d\":\"6.00\","
                + "\"serverId\":\"s1\",\"serverName\":\"One\",\"f\":\"http://n\"}");
        assertEquals("p1", pay.product_id);
        assertEquals("o9", pay.order_id);
        assertEquals("6.00", pay.amt);
        assertEquals("One", pay.serverName);
        assertNull(pay.ext);
        assertEquals("http://n", pay.notice_url);

        // sku is read from q even though c is absent, but with productName missing, role_id stays
        // null despite ucid "r7".
        SelfPayInfo partial = new SelfPayInfo();
        partial.init("{\"a\":\"p1\",\"q\":\"sku1\",\"ucid\":\"r7\"}");
        assertEquals("sku1", partial.sku);
        assertNull(partial.productName);
        assertNull(partial.role_id);
    }

    @Test
    public void roleInfoReadsAllTenKeysAndStopsAtAMissingOne() {
        SelfRoleInfo role = new SelfRoleInfo();
        role.init("{\"ucid\":\"r7\",\"level\":\"12\",\"userName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"One\","
                + "\"guildName\":\"G\",\"vip\":\"3\",\"createTime\":\"1700000000\",\"accountId\":\"a1\",\"leaveTime\":\"0\"}");
        // ucid fills role_id and accountId fills account_id.
        assertEquals("r7", role.role_id);
        assertEquals("a1", role.account_id);
        assertEquals("0", role.leaveTime);

        SelfRoleInfo partial = new SelfRoleInfo();
        // level is read, but without userName both role_name and serverId stay null, even though
        // "s1" is present.
        partial.init("{\"ucid\":\"r7\",\"level\":\"12\",\"serverId\":\"s1\"}");
        assertEquals("12", partial.level);
        assertNull(partial.role_name);
        assertNull(partial.serverId);
    }
}

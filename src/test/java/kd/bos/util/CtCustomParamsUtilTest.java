/*
 * Tests the custom-parameter reads, with the parameters set as system properties.
 */
package kd.bos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class CtCustomParamsUtilTest {

    /**
     * System properties live for the whole JVM, so each one a test sets is cleared here to keep
     * its value from reaching the next test or another test class.
     */
    @After
    public void clearParams() {
        System.clearProperty(CtCustomParamsUtil.KEY_CTBOTP_ENABLE_ORG);
        System.clearProperty(CtCustomParamsUtil.KEY_CHECK_CTBOTPLK);
        System.clearProperty(CtCustomParamsUtil.KEY_CTBOTP_CTPUSH_BATCH_F_SIZE);
        System.clearProperty(CtCustomParamsUtil.KEY_CTBOTP_CTPUSH_BATCH_ENABLE);
    }

    @Test
    public void switchesFallBackToTheirDefaults() {
        // With no property set, the four switches come back at these values, and
        // KEY_CTBOTP_CHECK_HASBILLLK is the only one expected to be true.
        Map<String, Boolean> defaults = new HashMap<>();
        defaults.put(CtCustomParamsUtil.KEY_CTBOTP_ENABLE_ORG, false);
        defaults.put(CtCustomParamsUtil.KEY_CTBOTP_LOOK_USE_CUSFORM, false);
        defaults.put(CtCustomParamsUtil.KEY_CTBOTP_CHECK_HASBILLLK, true);
        defaults.put(CtCustomParamsUtil.KEY_CTBOTP_USE_WEBAPI, false);
        assertEquals(defaults, CtCustomParamsUtil.getCustomParamsParams());

        System.setProperty(CtCustomParamsUtil.KEY_CTBOTP_ENABLE_ORG, "true");
        // The test expects KEY_CHECK_CTBOTPLK to read false through getCustomParamsParam even when
        // set to "true", while KEY_CTBOTP_ENABLE_ORG reads true.
        System.setProperty(CtCustomParamsUtil.KEY_CHECK_CTBOTPLK, "true");
        assertTrue(CtCustomParamsUtil.getCustomParamsParam(CtCustomParamsUtil.KEY_CTBOTP_ENABLE_ORG));
        assertFalse(CtCustomParamsUtil.getCustomParamsParam(CtCustomParamsUtil.KEY_CHECK_CTBOTPLK));
    }

    @Test
    public void paramByKeyGivesTheStoredStringOrEmpty() {
        // The leading space stays in the value returned, and a key never set gives the empty
        // string rather than null.
        System.setProperty(CtCustomParamsUtil.KEY_CTBOTP_CTPUSH_BATCH_F_SIZE, " 500");
        assertEquals(" 500", CtCustomParamsUtil.getCustomParamsParamByKey(CtCustomParamsUtil.KEY_CTBOTP_CTPUSH_BATCH_F_SIZE));
        assertEquals("", CtCustomParamsUtil.getCustomParamsParamByKey(CtCustomParamsUtil.KEY_CTBOTP_CTPUSH_BATCH_R_SIZE));
    }

    @Test
    public void paramsByKeyIsTrueOnlyForTrueInAnyCase() {
        // Capital "TRUE" still counts as true; the gzip key, never set, reads false.
        System.setProperty(CtCustomParamsUtil.KEY_CTBOTP_CTPUSH_BATCH_ENABLE, "TRUE");
        assertTrue(CtCustomParamsUtil.getCustomParamsByKey(CtCustomParamsUtil.KEY_CTBOTP_CTPUSH_BATCH_ENABLE));
        assertFalse(CtCustomParamsUtil.getCustomParamsByKey(CtCustomParamsUtil.KEY_CTBOTP_GZIP_ENABLE));
    }
}

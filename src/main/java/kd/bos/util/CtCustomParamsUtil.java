/*
 * Reads named switches from the platform's custom-parameter cache through one shared reader
 * service. A static map holds four keys with string defaults. The map-returning method loads those
 * four together as Booleans, and the single-key Boolean getter picks its answer from that map. The
 * other two getters can query any one key, returning either the raw string or a parsed boolean.
 * Every read catches exceptions, logs them and returns an empty or false result instead of
 * throwing.
 */
package kd.bos.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.impl.ParameterReaderServiceImpl;

/**
 * botp 获取自定义参数工具类
 *
 */
public class CtCustomParamsUtil {

    /**
     * Used only to log the exceptions that each getter catches.
     */
    private static final Log log = LogFactory.getLog(CtCustomParamsUtil.class);

    /**
     * 单据转换，单据变更同步，关联单据配置是否根据组织区分规则，默认false
     */
    public static final String KEY_CTBOTP_ENABLE_ORG = "KEY_CTBOTP_ENABLE_ORG";

    /**
     * 单据转换-关联单据配置是否使用单据转换关联单据扩展单据扩展过滤
     */
    public static final String KEY_CTBOTP_LOOK_USE_CUSFORM = "KEY_CTBOTP_LOOK_USE_CUSFORM";

    /**
     * 单据转换，关联单据拆分合并，关联单据配置审取下游单据是否使用下游单据中所有行关联一致的关系
     */
    public static final String KEY_CTBOTP_CHECK_HASBILLLK = "KEY_CTBOTP_CHECK_HASBILLLK";

    /**
     * 单据转换下推是否校验关联，默认false
     */
    public final static String KEY_CHECK_CTBOTPLK = "ischeckctbotplk";

    /**
     * 单据转换执行是否使用WebApi,默认false
     */
    public final static String KEY_CTBOTP_USE_WEBAPI = "KEY_CTBOTP_USE_WEBAPI";

    /**
     * 单据转换批量下推字段size的最小值
     */
    public final static String KEY_CTBOTP_CTPUSH_BATCH_F_SIZE = "KEY_CTBOTP_CTPUSH_BATCH_F_SIZE";

    /**
     * 单据转换批量下推语句中序号最大值的数值
     */
    public final static String KEY_CTBOTP_CTPUSH_BATCH_SQL_ID_SUM = "KEY_CTBOTP_CTPUSH_BATCH_SQL_ID_SUM";

    /**
     * 单据转换批量下推每次语句执行组装的数据行数
     */
    public final static String KEY_CTBOTP_CTPUSH_BATCH_R_SIZE = "KEY_CTBOTP_CTPUSH_BATCH_R_SIZE";

    /**
     * 单据转换-批量下推参数配置是否生效
     */
    public final static String KEY_CTBOTP_CTPUSH_BATCH_ENABLE = "KEY_CTBOTP_CTPUSH_BATCH_ENABLE";

    /**
     * 是否使用队列异步转单结果功能
     */
    public final static String KEY_CTBOTP_CTPUSH_JOB_ASYNC_ENABLE = "KEY_CTBOTP_CTPUSH_JOB_ASYNC_ENABLE";

    /**
     * 是否关闭单据转换上层校验
     */
    public final static String KEY_CTBOTP_CTPUSH_OFF_UPCHECK = "KEY_CTBOTP_CTPUSH_OFF_UPCHECK";

    /**
     * 下推查询深度
     */
    public final static String KEY_CTBOTP_LOOK_LEVEL = "KEY_CTBOTP_LOOK_LEVEL";

    /**
     * 单据转换下推，执行压缩的行数参数
     */
    public final static String KEY_CTBOTP_GZIP_ROWS = "KEY_CTBOTP_GZIP_ROWS";

    /**
     * 单据转换下推，执行压缩开闭参数
     */
    public final static String KEY_CTBOTP_GZIP_ENABLE = "KEY_CTBOTP_GZIP_ENABLE";

    /** 参数读取服务 */
    private static ParameterReaderServiceImpl parameterReaderService = new ParameterReaderServiceImpl();

    /** 查询参数的key及其默认值 */
    private static Map<String, String> properties = new HashMap<>(8);
    static {
        // 设置默认值
        properties.put(KEY_CTBOTP_ENABLE_ORG, String.valueOf(Boolean.FALSE));
        properties.put(KEY_CTBOTP_LOOK_USE_CUSFORM, String.valueOf(Boolean.FALSE));
        // Of the four defaults only this key starts as true, so it stays on unless the cache
        // stores another value for it.
        properties.put(KEY_CTBOTP_CHECK_HASBILLLK, String.valueOf(Boolean.TRUE));
        properties.put(KEY_CTBOTP_USE_WEBAPI, String.valueOf(Boolean.FALSE));
    }

    /**
     * 获取botp自定义参数
     */
    public static Boolean getCustomParamsParam(String key) {
        // Keys without a default here, such as KEY_CHECK_CTBOTPLK or the batch-size keys, are
        // never looked up and always read as false; the single-key getters below handle those.
        if (!properties.containsKey(key)) {
            return Boolean.FALSE;
        }

        // All four defaulted keys are loaded in one query even though only one value is returned.
        return getCustomParamsParams().get(key);
    }

    /**
     * 获取botp自定义参数
     */
    public static Map<String, Boolean> getCustomParamsParams() {
        Map<String, Boolean> paramsMaps = new HashMap<>(8);
        try {
            // 系统管理添加的参数直接从缓存中取
            CustomParam customParam = new CustomParam();
            // The search set is the default map's key set, so only those four keys are requested.
            customParam.setSearchKeySet(properties.keySet());
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                // A key missing from the cache falls back to its string default. Boolean.valueOf
                // ignores case and treats anything but "true" as false, so a cached "TRUE" gives
                // true while "1" gives false.
                paramsMaps.put(entry.getKey(),
                        Boolean.valueOf(customParamResult.getOrDefault(entry.getKey(), entry.getValue())));
            }

        } catch (Exception e) {
            // After a failure the map keeps only the entries added before it, possibly none.
            log.error(e);
        }
        return paramsMaps;
    }

    /**
     * 获取botp自定义参数，返回类型值的字符串
     */
    public static String getCustomParamsParamByKey(String key) {
        try {

            // A one-element set is built on each call, so any key can be queried, even one with no
            // default in the static map.
            Set<String> keySet = new HashSet<>();
            keySet.add(key);
            // 系统管理添加的参数直接从缓存中取
            CustomParam customParam = new CustomParam();
            customParam.setSearchKeySet(keySet);
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
            // The cached string is returned as stored. A missing key or a failed load both give
            // the empty string, so callers cannot tell them apart.
            return customParamResult.getOrDefault(key, StringUtils.getEmpty());

        } catch (Exception e) {
            log.error(e);
            return StringUtils.getEmpty();
        }
    }

    /**
     * 获取CTBOTP自定义参数，当输入的key不在参数配置表里时默认false
     */
    public static boolean getCustomParamsByKey(String key) {
        try {

            Set<String> keySet = new HashSet<>();
            keySet.add(key);
            // 系统管理添加的参数直接从缓存中取
            CustomParam customParam = new CustomParam();
            customParam.setSearchKeySet(keySet);
            Map<String, String> customParamResult = parameterReaderService.loadCustomParameterFromCache(customParam);
            // A missing key reads as "false", and parseBoolean then yields true only for "true" in
            // any case.
            return Boolean.parseBoolean(customParamResult.getOrDefault(key, String.valueOf(Boolean.FALSE)));

        } catch (Exception e) {
            log.error(e);
            // A failed load is reported as false, the same result as a missing key.
            return Boolean.FALSE;
        }
    }
}

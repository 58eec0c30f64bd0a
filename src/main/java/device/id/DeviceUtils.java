/*
 * Builds a device identifier from a caller prefix, a one-character marker and the 32 hex digits of
 * a UUID with its dashes removed. When the Android ID setting can be read and is not the one
 * excluded constant, the marker is '2' and the UUID is derived from that ID's bytes, so the same
 * ID always gives the same result. Otherwise the marker is '9' and the UUID is random. Every
 * generated value is written to the volatile udid field and to the "Utils" preference store under
 * "KEY_UDID". getUdid with need true serves those cached values before generating a new one.
 */
package device.id;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gm.memo.hearthappy.app.SkyMyApplication;

import java.util.UUID;

/**
 * <p> *****************************************************************************************************************
 * <p> @desc 生成设备UDID，生成的UDID放入内存缓存，同时保存到 SpUtils("Utils") 中
 * <p> *****************************************************************************************************************
 */
public final class DeviceUtils {

    /**
     * Shared cache, set by storeUdid or by getUdid when a stored value is found; volatile so the
     * double-checked read in getUdid sees a complete value.
     */
    public static volatile String udid = null;

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String buildUdid(String prefix, String androidId) {
        // androidId must not be null, since equals on null throws; generateUdid passes only "" or
        // a non-empty ID. With prefix "x2" the result is 34 characters long.
        if (androidId.equals("")) {
            // 无androidId时，生成带前缀的随机UUID（去掉"-"）
            return prefix + UUID.randomUUID().toString().replace("-", "");
        } else {
            // 由androidId生成固定的UUID（去掉"-"），相同androidId得出的UDID相同
            return prefix + UUID.nameUUIDFromBytes(androidId.getBytes()).
                    toString().replace("-", "");
        }
    }

    /**
     * 获取设备UDID
     * <p>
     * 生成规则：
     * 1、可获取到androidId，且与"9774d56d682e549c"不相同，生成 前缀+2+由androidId得出的32位UUID
     * 2、未获取到有效androidId，生成 前缀+9+32位随机UUID
     * <p>
     *
     * @param need true：优先使用内存或本地缓存中的UDID，没有时再生成；
     *             false：直接重新生成
     * @return UDID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUdid(String prefix, boolean need) {
        if (!need) {
            // Bypasses both caches and overwrites them with a freshly generated value.
            return generateUdid(prefix);
        }
        if (udid == null) {
            // 双重检查，udid 为 volatile
            synchronized (DeviceUtils.class) {
                if (udid == null) {
                    // 判断缓存是否有，没有就从本地缓存中读取，若本地缓存中没有也直接生成最新的
                    String udidJson = SpUtils.of("Utils").
                            getString("KEY_UDID", null);
                    // A stored value is used as it is, so the prefix passed in is ignored on this
                    // path.
                    if (udidJson != null) {
                        udid = udidJson;
                    } else {
                        // storeUdid fills the field, so later calls skip the lock. Generation
                        // happens under the lock, so only one thread does it at a time.
                        return generateUdid(prefix);
                    }
                }
            }
        }
        return udid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUdid() {
        return getUdid("", true);
    }

    public static String generateUdid(String prefix) {
        try {
            String androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                return storeUdid(prefix + '2', androidId);
            }//else:为空时保持9
        } catch (Exception e) {
            // 获取失败时按无androidId处理
        }
        // Reached when the ID is empty or reading it threw, giving marker '9' and a random UUID.
        return storeUdid(prefix + '9', "");
    }

    /**
     * 获取androidId，为null或为"9774d56d682e549c"时返回空串
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(SkyMyApplication.instance.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // This constant is treated as if no ID were available.
        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * 生成UDID，并保存到内存与本地缓存
     *
     * @param prefix    前缀
     * @param androidId androidId，为空串时随机生成
     * @return 新生成的UDID
     */
    public static String storeUdid(String prefix, String androidId) {
        // The field is set before the preference write, so a failed write still leaves the value
        // cached in memory.
        udid = buildUdid(prefix, androidId);
        SpUtils.of("Utils").put("KEY_UDID", udid);
        return udid;
    }

}

/*
 * Holds one shared public string constant whose value is DEVICE_ID.
 */
package jalvomex.audiovideomixer;

public class DeviceConstants {

    public static String DEVICE_ID_KEY = "DEVICE_ID";

}

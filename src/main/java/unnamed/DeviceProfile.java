package unnamed;

/**
 * Tells the phone's make from the microedition.platform property.
 */
public final class DeviceProfile {

    /**
     * Platform name prefixes; the code of a make is its index plus one.
     */
    private static final String[] PLATFORMS = {
        "Nokia", "SonyEricsson", "Motorola", "Samsung", "SIE", "LG"
    };

    private DeviceProfile() {
    }

    /**
     * 1 Nokia, 2 Sony Ericsson, 3 Motorola, 4 Samsung, 5 Siemens, 6 LG, 0 any other or unknown.
     */
    public static int getPlatform() {
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            for (int i = 0; i < PLATFORMS.length; i++) {
                if (platform.startsWith(PLATFORMS[i])) {
                    return i + 1;
                }
            }
        }
        return 0;
    }
}

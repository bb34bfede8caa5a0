package unnamed;

/**
 * Tells the phone's make from the microedition.platform property.
 */
public final class DeviceProfile {

    private DeviceProfile() {
    }

    /**
     * The makes whose keys MultiTapEditor lays out otherwise: 2 Sony Ericsson, 3 Motorola, 6 LG;
     * 0 any other or unknown.
     */
    public static int getPlatform() {
        String platform = System.getProperty("microedition.platform");
        if (platform == null) {
            return 0;
        } else if (platform.startsWith("SonyEricsson")) {
            return 2;
        } else if (platform.startsWith("Motorola")) {
            return 3;
        } else if (platform.startsWith("LG")) {
            return 6;
        }
        return 0;
    }
}

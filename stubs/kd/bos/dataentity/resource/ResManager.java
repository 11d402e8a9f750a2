// Stand-in for the platform's ResManager: gives the text as given, with no translation.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String projectName, Object... args) {
        return text;
    }
}

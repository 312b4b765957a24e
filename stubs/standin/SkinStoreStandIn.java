/*
 * Stand-in for the skin store and skin file servers the app names (api.skinstore.example for the
 * store list, cdn.skins.example for the skin files, including the four default GIF skins under
 * FloatSettings.skinBaseUrl). Not any real server: it serves placeholder data shipped under
 * stubs/standin/data/skinstore and stubs/standin/data/skins through StandInServer.
 */
package standin;

public final class SkinStoreStandIn {

    public static final String STORE_HOST = "api.skinstore.example";
    public static final String FILES_HOST = "cdn.skins.example";

    private SkinStoreStandIn() {
    }

    /** Starts the stand-in server (if needed) and routes both hosts to their data. */
    public static StandInServer start() {
        return StandInServer.start()
                .route(STORE_HOST, StandInServer.files("skinstore"))
                .route(FILES_HOST, StandInServer.files("skins"));
    }
}

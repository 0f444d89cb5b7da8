package backend;

/**
 * Older screens (notes/modules.md): Taobao item images, the old publish path endpoints of the backend replacement.
 */
final class ModulesApi {

    static void register(Backend b) {
        Store s = b.store;
    }

    private ModulesApi() {
    }
}

package backend;

/**
 * Create and publish (notes/creation.md): advancedShare, default / suggested / related tags, watermarks endpoints of the backend replacement.
 */
final class CreationApi {

    static void register(Backend b) {
        Store s = b.store;
    }

    private CreationApi() {
    }
}

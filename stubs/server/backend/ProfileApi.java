package backend;

/**
 * Profiles, news, notifications (notes/social.md): good-at tags, notify list endpoints of the backend replacement.
 */
final class ProfileApi {

    static void register(Backend b) {
        Store s = b.store;
    }

    private ProfileApi() {
    }
}

package backend;

/**
 * Home, discover and tags (notes/browse.md): list.json, banner, discover, tag search, tag timeline, subscribe, tag masters endpoints of the backend replacement.
 */
final class BrowseApi {

    static void register(Backend b) {
        Store s = b.store;
    }

    private BrowseApi() {
    }
}

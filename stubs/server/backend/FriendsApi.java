package backend;

/**
 * Friends (notes/account.md 14-20, notes/social.md): invite code, search by nick, contacts, add / accept / delete friend, friend list, friends timeline endpoints of the backend replacement.
 */
final class FriendsApi {

    static void register(Backend b) {
        Store s = b.store;
    }

    private FriendsApi() {
    }
}

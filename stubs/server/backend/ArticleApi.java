package backend;

/**
 * Article detail (notes/article.md): detail, like, wish list, comment, delete, like users, beg, purchase endpoints of the backend replacement.
 */
final class ArticleApi {

    static void register(Backend b) {
        Store s = b.store;
    }

    private ArticleApi() {
    }
}

package backend;

/**
 * Sign-up, login and account (notes/account.md): register, validate, resendRegCode, setUserInfo, interest tags, listExperience, suggest, report, recommended friends endpoints of the backend replacement.
 */
final class AccountApi {

    static void register(Backend b) {
        Store s = b.store;
    }

    private AccountApi() {
    }
}

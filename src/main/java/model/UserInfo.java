/*
 * Holds the signed-in account's id, name, email, phone, auth id and token, all from the
 * constructor; only the auth id and the token have getters.
 */
package model;

/**
 * The signed-in account.
 */
public class UserInfo {

    private String id;
    private String name;
    private String email;
    private String phone;
    private String authId;
    private String token;

    public UserInfo(String id, String name, String email, String phone, String authId, String token) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.authId = authId;
        this.token = token;
    }

    public String getAuthId() {
        return authId;
    }

    public String getToken() {
        return token;
    }
}
